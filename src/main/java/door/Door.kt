/*
 * Ties a named door in a room's landscape view to day and night display variants and toggles it
 * open or closed on clicks. onAttach resolves the door's container and calls refreshVisuals, which
 * picks the front and back variants for the time of day and binds the shared clickListener to each
 * through frontInteractor and sideInteractor. A click flips the state through setOpen, which
 * swings the wings with mainTween and sideTween, and then plays a sound panned by the door's
 * screen position. While attached, each room context change re-picks the variants and recolours
 * them. placeMan puts a Man into the visible front variant as a child actor, which blocks further
 * clicks, and onDetach unbinds both interactors and disposes every held actor.
 */
package door

import naming.NameHash
import geom.Point2d
import creature.Man
import interaction.InteractionGroup
import logging.Log
import random.RandomSource
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtils
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import scene.AnimationTween
import scene.LandscapeElement
import scene.Room
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/**
 * name is both the child looked up inside the content container and the prefix for the back-door
 * variants, such as "door_back_night" for the default.
 */
class Door(room: Room, name: String = "door") : LandscapeElement(room) {
    private val doorName: String = name
    /**
     * Given in content-container coordinates: placeMan converts it from there, and its x sets the
     * sound pan; it must be set before either runs.
     */
    lateinit var enterScreenPoint: Point2d
    /**
     * Half-width of the random horizontal spread around enterScreenPoint used by placeMan.
     */
    var entryOffset = 0
    /**
     * The child named doorName when one exists, otherwise the whole content container; it is reset
     * on each attach.
     */
    private lateinit var hostMc: DisplayContainer
    /**
     * The front variant now shown; wings, parts and added actors are all looked up in or added to
     * it.
     */
    lateinit var currentMc: DisplayContainer
        private set
    /**
     * The back variant currently bound to sideInteractor, or null when none is bound.
     */
    private var sideDoor: DisplayObject? = null
    private var open = false
    /**
     * Once true, clickListener ignores every click, so the door stays as it is while a man stands
     * in it.
     */
    private var manEntered = false
    private var attached = false
    var openSoundName: String? = null
    var closedSoundName: String? = null
    private var hitRect: Rectangle? = null
    private val mainTween = AnimationTween()
    private val sideTween = AnimationTween()
    private val frontInteractor = InteractionGroup()
    private val sideInteractor = InteractionGroup()
    private val actors = ArrayList<LandscapeActor>()
    /**
     * Shared by the front and back variants, so a click on either toggles the same state and plays
     * the sound for the new state.
     */
    private val clickListener = object : InteractionGroup.Listener {
        override fun onEvent(e: PointerEvent) {
            if (this@Door.isManEntered()) return
            val shouldOpen: Boolean = !this@Door.isOpen()
            this@Door.setOpen(shouldOpen)
            this@Door.playDoorSound(shouldOpen)
        }
    }

    init {
        sideTween.setDirection(1)
        // Removed again in onDispose. Each day/night change while attached swaps the variants and
        // recolours them.
        room.context.onChange.add(::onRefreshRequested)
    }

    // Shows the day or night variant of the front door and binds the click handler to it.
    private fun updateFrontDoor(night: Boolean) {
        // The day variant is required: without it the door cannot be shown and an exception names
        // the host.
        val dayMc: DisplayContainer = (hostMc.childByNameOrNull(NameHash.fromString("door_day")) as DisplayContainer?)
            ?: throw IllegalStateException("door_day is null, host.name=" + hostMc.name)
        val nightMc: DisplayContainer? = hostMc.childByNameOrNull(NameHash.fromString("door_night")) as DisplayContainer?
        val target: DisplayContainer
        // With no night variant the day variant stays visible both day and night.
        if (nightMc != null) {
            dayMc.setVisible(!night)
            nightMc.setVisible(night)
            target = if (night) nightMc else dayMc
        } else {
            target = dayMc
        }

        // Returns early when the variant is unchanged and still bound, so the click handler is not
        // attached twice to the same container.
        if (::currentMc.isInitialized && this.currentMc === target && this.frontInteractor.isAttached()) return
        // Unbinds the old variant first so it no longer answers clicks after the swap.
        if (this.frontInteractor.isAttached()) {
            this.frontInteractor.detach()
        }

        this.currentMc = target
        // Measured only on the first bind, from hostMc rather than the variant.
        if (this.hitRect == null) {
            val size = Point2d()
            DisplayUtils.getSize(this.hostMc, size)
            this.hitRect = Rectangle(0.0f, 0.0f, size.getValues()[0], size.getValues()[1])
        }

        target.setInteractive(true)
        this.frontInteractor.attach(target, this.clickListener)
        // Applies the current open or closed pose to the wings of the newly chosen variant.
        this.updateDoorTweens()
    }

    private fun updateBackDoor(night: Boolean) {
        // The back door is searched in the whole content container, not in hostMc, under
        // "<name>_back" and then "<name>_back_day".
        val container = room.getLandscapeView().getContentContainer()
        val back = container.childByNameOrNull(NameHash.fromString("${doorName}_back")) as DisplayContainer?
            ?: container.childByNameOrNull(NameHash.fromString("${doorName}_back_day")) as DisplayContainer?
        if (back == null) {
            // A missing back door only logs; the front door keeps working.
            Log.error("door back not found, name=" + doorName)
            return
        }
        // Once a day back door exists, its night variant is required, and checkNotNull throws if
        // it is absent.
        val backNight = checkNotNull(container.childByNameOrNull(NameHash.fromString(doorName + "_back_night"))) as DisplayContainer
        back.setVisible(!night)
        backNight.setVisible(night)
        val target = if (night) backNight else back
        val current = sideDoor
        // Same variant as before: it is already bound, so nothing is re-attached.
        if (current === target) return
        if (current != null) {
            sideInteractor.detach()
        }

        sideDoor = target
        target.setInteractive(true)
        sideInteractor.attach(target, clickListener)
    }

    private fun updateDoorTweens() {
        var mainWing = currentMc.childByNameOrNull(NameHash.fromString("door"))
        val leftWing = currentMc.childByNameOrNull(NameHash.fromString("door_left"))
        val rightWing = currentMc.childByNameOrNull(NameHash.fromString("door_right"))
        // A right wing takes the place of a single door
        if (rightWing != null) {
            mainWing = rightWing
        }

        // When both "door" and "door_right" exist only the right wing is animated by mainTween.
        if (mainWing != null) {
            mainTween.setTarget(mainWing)
            if (open) mainTween.animateOpen() else mainTween.animateClose()
        }
        if (leftWing != null) {
            sideTween.setTarget(leftWing)
            if (open) sideTween.animateOpen() else sideTween.animateClose()
        }
    }

    /**
     * Requires currentMc to be set, so the door must have been attached. The man is deselected,
     * stopped, turned to the front and placed near the entry point inside currentMc.
     */
    fun placeMan(man: Man) {
        if (man.getLandscapeView().isSelected(man)) {
            man.getLandscapeView().deselect(man)
        }
        man.setWalking(false)
        man.getBody().setView("Front")
        val point = Point2d(0.0f, 0.0f)
        // With entryOffset 10 and nextFloat returning 0.25, x becomes enterScreenPoint x + 20 *
        // 0.25, that is 5 units to the right.
        point.getValues()[0] = enterScreenPoint.getValues()[0] + (entryOffset * 2).toFloat() * (0.5f - RandomSource.nextFloat())
        point.getValues()[1] = enterScreenPoint.getValues()[1]
        // Converting through global coordinates maps the point into currentMc even when it is
        // nested below the content container.
        val globalPoint = man.getLandscapeView().getContentContainer().localToGlobal(point)
        val localPoint = currentMc.globalToLocal(globalPoint)
        man.setWorldX(localPoint.getValues()[0])
        man.setWorldY(localPoint.getValues()[1])
        // Inserted at child index 0, so the man is drawn beneath the door parts of currentMc.
        addActor(man)
        man.setDirection(4)
        manEntered = true
        man.setInDoorway(true)
        man.setRoaming(false)
    }

    override fun onAttach() {
        attached = true
        hostMc = room.getLandscapeView().getContentContainer()
        val doorMc = hostMc.childByNameOrNull(NameHash.fromString(doorName)) as DisplayContainer?
        if (doorMc != null) {
            hostMc = doorMc
        }
        // The variants are bound only here and on context changes while attached.
        refreshVisuals()
    }

    override fun onDetach() {
        attached = false
        // Unbinding stops the detached containers from still calling clickListener.
        if (frontInteractor.isAttached()) {
            frontInteractor.detach()
        }
        if (sideDoor != null) {
            sideInteractor.detach()
        }
        sideDoor = null
        // Each pass takes the last actor, and removeActor shrinks the list, so with three actors
        // indices 2, 1 and 0 are removed in turn. An actor already disposed is logged but still
        // removed and disposed.
        val size = actors.size
        for (i in 0 until size) {
            val actor = actors[actors.size - 1]
            if (actor.isDisposed()) {
                Log.error("Door.dispose(), actor is disposed, actor=$actor")
            }
            removeActor(actor)
            actor.dispose()
        }
    }

    override fun onDispose() {
        // Unhooks the listener added in init so later context changes no longer reach a disposed
        // door.
        room.context.onChange.remove(::onRefreshRequested)
        mainTween.dispose()
        sideTween.dispose()
        super.onDispose()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        mainTween.setEnabled(enabled)
        sideTween.setEnabled(enabled)
    }

    /**
     * Each wing or top part is either a Sprite coloured as a whole or a container whose "body"
     * gets colorTransform and whose optional "glass" gets lightColorTransform at night. A
     * non-Sprite part that is not a DisplayContainer fails the cast.
     */
    override fun applyColorTransforms() {
        val night = room.context.isNight
        var glass: DisplayObject? = null
        val doorObj = currentMc.childByNameOrNull(NameHash.fromString("door"))
        val leftDoorObj = currentMc.childByNameOrNull(NameHash.fromString("door_left"))
        val rightDoorObj = currentMc.childByNameOrNull(NameHash.fromString("door_right"))
        val topObj = currentMc.childByNameOrNull(NameHash.fromString("door_top"))
        var topGlass: DisplayObject? = null
        if (doorObj != null) {
            var bodyObj: DisplayObject? = doorObj
            if (bodyObj !is Sprite) {
                val doorContainer = doorObj as DisplayContainer
                bodyObj = doorContainer.childByNameOrNull(NameHash.fromString("body"))
                if (bodyObj != null) {
                    glass = doorContainer.childByNameOrNull(NameHash.fromString("glass"))
                }
            }
            // A container wing without a "body" child makes checkNotNull throw.
            checkNotNull(bodyObj).setColorTransform(colorTransform)
            glass?.setColorTransform(if (night) lightColorTransform else colorTransform)
        }
        // The frame is taken from hostMc as "door_frame", else from currentMc as "frame".
        val frame = hostMc.childByNameOrNull(NameHash.fromString("door_frame")) as Sprite?
            ?: currentMc.childByNameOrNull(NameHash.fromString("frame")) as Sprite?
        frame?.setInteractive(false)
        if (leftDoorObj != null) {
            var leftBodyObj: DisplayObject? = leftDoorObj
            if (leftDoorObj !is Sprite) {
                val leftDoorContainer = leftDoorObj as DisplayContainer
                leftBodyObj = leftDoorContainer.childByNameOrNull(NameHash.fromString("body"))
                if (leftBodyObj != null) {
                    glass = leftDoorContainer.childByNameOrNull(NameHash.fromString("glass"))
                } else {
                    glass = null
                }
            } else {
                glass = null
            }
            // Returning here also skips the right wing, top, frame and back door colouring.
            if (leftBodyObj == null) {
                Log.error("Door, body is null")
                return
            }
            leftBodyObj.setColorTransform(colorTransform)
            glass?.setColorTransform(if (night) lightColorTransform else colorTransform)
        }

        if (rightDoorObj != null) {
            var rightBodyObj: DisplayObject? = rightDoorObj
            if (rightDoorObj !is Sprite) {
                val rightDoorContainer = rightDoorObj as DisplayContainer
                rightBodyObj = rightDoorContainer.childByNameOrNull(NameHash.fromString("body"))
                if (rightBodyObj != null) {
                    glass = rightDoorContainer.childByNameOrNull(NameHash.fromString("glass"))
                } else {
                    glass = null
                }
            } else {
                glass = null
            }
            checkNotNull(rightBodyObj).setColorTransform(colorTransform)
            glass?.setColorTransform(if (night) lightColorTransform else colorTransform)
        }

        if (topObj != null) {
            var topBodyObj: DisplayObject? = topObj
            if (topObj !is Sprite) {
                val topDoorContainer = topObj as DisplayContainer
                topBodyObj = topDoorContainer.childByNameOrNull(NameHash.fromString("body"))
                if (topBodyObj != null) {
                    topGlass = topDoorContainer.childByNameOrNull(NameHash.fromString("glass"))
                } else {
                    topGlass = glass
                }
            }
            checkNotNull(topBodyObj).setColorTransform(colorTransform)
            topGlass?.setColorTransform(if (night) lightColorTransform else colorTransform)
        }
        frame?.setColorTransform(colorTransform)
        // The back door variant is coloured as one object, lit at night like the glass.
        sideDoor?.setColorTransform(if (night) lightColorTransform else colorTransform)
    }

    fun addActor(actor: LandscapeActor) {
        currentMc.addChildAt(actor, 0)
        actors.add(actor)
    }

    fun getMainTween(): AnimationTween {
        return mainTween
    }

    fun getSideTween(): AnimationTween {
        return sideTween
    }

    fun isAttached(): Boolean {
        return attached
    }

    fun isManEntered(): Boolean {
        return manEntered
    }

    fun isOpen(): Boolean {
        return open
    }

    /**
     * Removes from whatever parent holds the actor, then forgets it; the actor is not disposed
     * here.
     */
    fun removeActor(actor: LandscapeActor) {
        actor.parent?.removeChild(actor)
        actors.remove(actor)
    }

    fun setManEntered(value: Boolean) {
        manEntered = value
    }

    /**
     * Does nothing after disposal or when the state is unchanged, and throws if the door is not
     * attached.
     */
    fun setOpen(value: Boolean) {
        if (isDisposed()) return
        if (!attached) {
            throw IllegalStateException("Door is not attached")
        }
        if (open == value) return
        open = value
        updateDoorTweens()
    }

    private fun playDoorSound(opening: Boolean) {
        // With no sound pool the click stays silent. For x 300 on a stage 1200 wide the pan is 300
        // / 1200 * 2 - 1 = -0.5.
        val soundPlayer = room.getLandscapeView().getAudio().getSoundPool() ?: return
        val soundName = if (opening) openSoundName else closedSoundName
        // Pan runs from -1 at the left edge of the stage to 1 at the right edge
        soundPlayer.play("core/$soundName", 1.0f, (((enterScreenPoint.getValues()[0] / room.getLandscapeView().getStage().getWidth()) * 2) - 1))
    }

    private fun onRefreshRequested(obj: Any?) {
        // A detached door waits: onAttach shows the variant for the time of day then.
        if (!attached) return
        refreshVisuals()
        // Colours after the refresh so they land on the newly chosen currentMc and sideDoor.
        applyColorTransforms()
    }

    /**
     * The front runs first because it sets currentMc, which later colouring and actors rely on.
     */
    private fun refreshVisuals() {
        val night = room.context.isNight
        updateFrontDoor(night)
        updateBackDoor(night)
    }
}
