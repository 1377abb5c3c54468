/*
 * Runs a fetch game between this figure and the dog, which is reached through the dog actor's
 * ScriptDogController and its DogPetScript child. chooseNextAction picks each round (a jump catch,
 * a sausage, a throw over the fence or the petting finale) and queues numbered states. setState
 * starts each custom state from 2001 to 2005, and onUpdate animates it frame by frame; several of
 * them drop back to state 3 when they end. The stick and the sausage are separate Spine actors
 * created in onCreate and disposed in onDispose, and their flights share the progress and throwing
 * fields. The game's course is reported through "dog_fetch_*" events on the event dispatcher.
 */
package village.dog

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.random.nextInt
import landscape.winter.ActionHelper
import village.actor.SpineActor
import village.color.ColorUtils
import village.debug.DebugFlags
import village.debug.Log
import village.events.EventDispatcher
import village.geom.Point2d
import village.math.MathUtils
import village.mood.Mood
import village.script.DogPetScript
import village.script.ScriptDogController

/**
 * State ids from 0x7d0 upward are handled here, and lower ids go to BaseActorState; the init block
 * sets type 1 at construction.
 */
class DogFetchState internal constructor (
    controller: GameController,
    actor: SpineActor,
    private val mood: Mood,
    index: Int
): BaseActorState("grandpa_dog_play", controller, actor, index) {
    /**
     * Shadows the constructor's actor argument, so every read asks the controller for the current
     * dog actor.
     */
    private val actor: SpineActor get() = getController().getDogActor()
    /**
     * Fraction from 0 to 1 of the current stick flight, reset on each throw; in THROW_IN_MOUTH a
     * value above 1e-6 also marks that a throw has begun.
     */
    private var progress = 0f
    /**
     * True only from the animation's "stick" event until the catch, the landing or the dog
     * script's throw signal.
     */
    private var throwing = false
    /**
     * Counts the rounds left before the petting finale, and each THROW_IN_MOUTH, THROW_OVER or
     * SAUSAGE start uses one. It starts at 3, 4 or 5 because the IntRange bound is inclusive.
     */
    private var throwsLeft = getRandom().nextInt(THROWS_RANGE)
    /**
     * Re-read on each access; it is null when the dog has no ScriptDogController or when its child
     * script is not a DogPetScript.
     */
    private val fetchScript: DogPetScript? get() = (actor.getScript() as? ScriptDogController)?.getChildScript() as? DogPetScript
    private val animationNames = arrayOf<String>("dog/throw_stick", "dog/pet_the_dog", "dog/sosiska")
    private var petMode = false
    /**
     * The dog is ready when its pet script exists, is not in phase 0x04, stands at world Z 350 or
     * nearer, and is at least 90% opaque.
     */
    private fun isReadyToFetch() : Boolean {
        val script = fetchScript
        return script != null && script.getPhase() != 0x04 && actor.getWorldZ() <= 350f && actor.content.getAlpha() >= 0.9f
    }

    /**
     * Runs while the stick is not in flight; the stick is hidden once track 0 of this figure
     * passes 20/30 s.
     */
    private fun updateStickReturn(dt: Float) {
        val stickGfx = checkNotNull(stickActor)
        val entry = checkNotNull(getTrackEntries()[0])
        if (MathUtils.normalize(entry.getTrackTime(), 0f, 20 / 30f) > 1) {
            stickGfx.setVisible(false)
        } else {
            // Pull the stick back towards the hand, easing exponentially
            val now = stickGfx.getWorldPositionXY()
            val target = figure.getWorldPositionXY().plus(STICK_OFFSET)
            // exp(-4·dt) is the share of the gap kept each frame: at dt = 0.1 s it is about 0.67,
            // so about a third of the distance closes.
            val t = exp((-dt * 4f).toDouble()).toFloat()
            stickGfx.setWorldPositionXY(target.plus(now.minus(target).times(t)))
        }
    }

    /**
     * Names the custom ids for the debug log in setState; the base class names all other ids.
     */
    override fun getStateName(state: Int): String {
        return when (state) {
            0x7d1 -> "THROW_IN_MOUTH"
            0x7d2 -> "THROW_OVER"
            0x7d3 -> "SAUSAGE"
            0x7d4 -> "PET_HEAD"
            0x7d5 -> "END_GAME"
            else -> super.getStateName(state)
        }
    }

    /**
     * The new state and param are stored before the branch, so onUpdate reads the new id.
     */
    override fun setState(state: Int, param: Int) {
        if (DebugFlags.enabled && isLogging()) {
            Log.i("===" + figure.getName() + ".setState(" + getStateName(state) + ", " + param + ")")
        }
        if (state < 0x7d0) {
            super.setState(state, param)
            return
        }
        setCurrentState(state)
        setCurrentParam(param)
        when (state) {
            0x7d1, 0x7d2 -> {
                // In pet mode no throw starts, and the state leaves at once for state 3.
                if (petMode) {
                    setState(3)
                    return
                }
                throwsLeft--
                progress = 0f
                throwing = false
                // Both throw kinds play throw_stick; they differ only in how onUpdate moves the
                // stick.
                val stickDelay = playAnimation(0, animationNames[0], false, true)
                if (stickDelay != null) {
                    // The "stick" event on the throw animation releases the stick
                    stickDelay.setListener { _, type, _, name ->
                        if (type == 5 && name == "stick") {
                            throwing = true
                            stickActor?.setVisible(true)
                        }
                    }
                }
                // checkNotNull throws IllegalStateException if the dog has no pet script when a
                // throw starts.
                val script = checkNotNull(fetchScript)
                // The signal is cleared before adding, so repeated throws do not stack handlers.
                // When it fires, the flight stops and the stick hides.
                script.getThrowSignal().removeAll()
                script.getThrowSignal().add {
                    throwing = false
                    stickActor?.setVisible(false)
                }
            }
            0x7d3 -> {
                // The sausage counts as a round. The "sosiska" slot on this figure is shown for
                // the animation, and all three velocity components are set to zero.
                throwsLeft--
                updateSosiskaColor(true)
                val velocity = getVelocity()
                velocity.getComponents()[0] = 0f
                velocity.getComponents()[1] = 0f
                velocity.getComponents()[2] = 0f
                playAnimation(0, animationNames[2], false)
            }
            0x7d4 -> {
                setLookMode(ActionHelper.LookMode.RANDOM)
                playAnimation(0, animationNames[1], false, false, false, 1f)
            }
            // Ends the game from either branch of chooseNextAction: it hides the stick, sends
            // "dog_fetch_finish" and returns to state 3.
            0x7d5 -> {
                setLookMode(ActionHelper.LookMode.RANDOM)
                stickActor?.setVisible(false)
                getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_finish", this))
                setState(3)
            }
        }
    }

    /**
     * Null until onCreate creates it, which is why most uses go through ?. or checkNotNull.
     */
    var stickActor: SpineActor? = null
        private set
    var sosiskaActor: SpineActor? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // If the dog is ready, the start event goes out at once. Otherwise, once the actor is
        // ready, the dog's controller is asked for mode 3 and the event follows.
        if (fetchScript != null && isReadyToFetch()) {
            getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_start", this, getInitialParam()))
        } else {
            // The unchecked cast throws ClassCastException if the dog's script is not a
            // ScriptDogController when this callback runs.
            actor.whenReady { _, _ ->
                val curScript = actor.getScript() as ScriptDogController
                curScript.requestMode(3)
                getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_start", this, getInitialParam()))
            }
        }
        // Both props loop their "animation" with a default mix of 0, so Spine switches animations
        // without a crossfade.
        stickActor = createSpineActor("stick", "animation", 0.78124994f) {
            it.getSpineObject().setDefaultMix(0f)
            it.getSpineObject().setAnimation(0, "animation", true)
        }
        sosiskaActor = createSpineActor("sosiska", "animation", 0.78124994f) {
            it.getSpineObject().setDefaultMix(0f)
            it.getSpineObject().setAnimation(0, "animation", true)
        }
    }

    /**
     * "dog_fetch_finish" is also sent here, so listeners receive it whether or not END_GAME ran.
     */
    override fun onDispose() {
        super.onDispose()
        // The dog's script outlives the game, so its throw signal lets go of this state.
        fetchScript?.getThrowSignal()?.removeAll()
        getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_finish", this))
        stickActor?.dispose()
        sosiskaActor?.dispose()
    }

    /**
     * Factor 1 shows and factor 0 hides the sausage slot on this figure's own skeleton; the
     * separate sosiskaActor is toggled in onUpdate.
     */
    private fun updateSosiskaColor(visible: Boolean) {
        sosiskaVisible = visible
        val colorTransform = ColorUtils.createTransform(if (visible) 1f else 0f)
        getSpine().setSlotColorTransform("sosiska", colorTransform)
    }

    /**
     * Plans one round. It returns without queuing anything when, outside pet mode, the dog script
     * is missing or inactive.
     */
    public override fun chooseNextAction() {
        val script = fetchScript
        // Pet mode queues only the ending sequence: no throw, sausage or event follows it.
        if (petMode) {
            // PET_HEAD is added only when the script asks for petting. END_GAME and the tail
            // 14(2), 0x12, 0x1f4, 0x05 follow every time.
            if (script != null && script.wantsPetting()) {
                queueState(2004)
            }
            queueState(0x7d5)
            queueState(14, 2)
            queueState(0x12)
            queueState(0x1f4)
            queueState(0x05)
            return
        }
        if (script == null) {
            return
        }
        if (!script.isActive()) {
            return
        }
        // When the figures are more than 200 units apart on X, only a jump catch or a sausage is
        // offered.
        if (abs(figure.getWorldX() - script.figure.getWorldX()) > 200) {
            val rng = getRandom()
            // nextInt(2) gives 0 or 1: 0 queues THROW_IN_MOUTH and 1 queues SAUSAGE, each followed
            // by state 0x13.
            val result = rng.nextInt(2)
            if (result != 0) {
                if (result == 1) {
                    queueState(0x7d3)
                    queueState(0x13)
                    getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_sausage", this))
                }
            } else {
                queueState(0x7d1)
                queueState(0x13)
                getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_jump", this))
            }
            return
        }
        // Within 200 units, a draw of 0 only sends "dog_fetch_go_to_initial" and queues nothing,
        // and a draw of 1 queues THROW_OVER. With no throws left, the finale is queued.
        if (throwsLeft > 0) {
            val rng = getRandom()
            val result = rng.nextInt(2)
            if (result != 0) {
                if (result == 1) {
                    // The offset runs from -120 to 119 because the upper bound of nextInt(from,
                    // until) is exclusive. It becomes both the THROW_OVER param and the event
                    // payload.
                    val other = getRandom().nextInt(-120, 120)
                    queueState(2002, other)
                    queueState(19)
                    getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_throwover_start", this, other))
                }
            } else {
                getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_go_to_initial", this))
            }
        } else {
            // Reached once throwsLeft hits 0: PET_HEAD comes first, then the same ending as pet
            // mode.
            getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_pet", this))
            queueState(0x7d4)
            queueState(0x7d5)
            queueState(14, 2)
            queueState(0x12)
            queueState(0x1f4)
            queueState(0x05)
        }
    }

    /**
     * Builds the opening queue. It finishes at once only when a pet script exists, start mode 2
     * does not apply and the dog is not ready.
     */
    override fun onEnter() {
        if (fetchScript == null || isStartMode(2) || isReadyToFetch()) {
            queueState(0x3e9)
            queueState(0x3ea)
            if (isStartMode(1)) {
                // Start mode 1 skips the approach: the figure goes to offset(30f) of path point 1,
                // and the point's second coordinate is used as world Z.
                val midPathPoint = getPath().getPoint(1).getPosition().offset(30f)
                figure.setWorldX(midPathPoint.getData()[0])
                figure.setWorldZ(midPathPoint.getData()[1])
            } else {
                // Other start modes queue the full approach, and 0x3f1 is added only in a good
                // mood when the figure is not busy.
                queueState(0x12)
                queueState(0x1f5)
                if (mood.isGood() && !isBusy()) {
                    queueState(0x3f1)
                }
                queueState(12, 0)
                queueState(13, 30)
                queueState(15, 1)
                queueState(502, 0)
            }
            setLookMode(ActionHelper.LookMode.TARGET, actor)
            super.onEnter()
        } else {
            finish()
        }
    }

    private var sosiskaVisible = true

    override fun onUpdate(dt: Long) {
        super.onUpdate(dt)
        // Converts milliseconds to seconds and caps them at 0.1, so a 250 ms frame advances the
        // props by only 0.1 s.
        val dt = min(dt / 1000.0f, 0.1f)
        val state = getCurrentState()
        when (state) {
            0x7d1 -> {
                if (petMode) {
                    setState(3)
                    return
                }
                if (throwing) {
                    // Stick flies from the thrower's hand into the dog's mouth
                    val script = checkNotNull(fetchScript)
                    val entry = checkNotNull(script.getTrackEntries()[0])
                    // The stick gets the seconds left until the dog script's track 0 reaches 1 s,
                    // divided by its time scale: at track time 0.5 and scale 1 that is 0.5 s.
                    val duration = (30 / 30f - entry.getTrackTime()) / entry.getTimeScale()
                    val startPoint = Point2d(figure.getWorldX(), figure.getWorldY()).plus(MOUTH_OFFSET)
                    val endPoint = Point2d(script.figure.getWorldX(), script.figure.getWorldY()).minus(TARGET_OFFSET)
                    // Each frame closes dt/duration of the remaining gap: with progress 0, dt 0.05
                    // and duration 0.5 it becomes 0.1. Once dt reaches the duration, progress
                    // reaches 1 and the catch fires.
                    progress = progress + (1f - progress) * dt / duration
                    val currentPos = startPoint.plus(endPoint.minus(startPoint).times(progress))
                    val stickGfx = checkNotNull(stickActor)
                    stickGfx.setWorldX(currentPos.getData()[0])
                    stickGfx.setWorldY(currentPos.getData()[1])
                    stickGfx.setWorldZ(figure.getWorldZ())
                    // SCALE holds the start and end scale, both 0.75, so the stick's size stays
                    // fixed during the flight.
                    val startScale = SCALE.getData()[0]
                    stickGfx.setScale(startScale + (SCALE.getData()[1] - startScale) * progress)
                    val startAngle = ROTATION_RANGE.getData()[0]
                    // The angle goes from -37 to -397 degrees, one full turn, and 0.017453292
                    // (π/180) converts it to radians.
                    stickGfx.setRotation((startAngle + (ROTATION_RANGE.getData()[1] - startAngle) * progress) * 0.017453292f)
                    if (progress >= 1f) {
                        throwing = false
                        stickGfx.setVisible(false)
                        getEventDispatcher().dispatch(EventDispatcher.Event("dog_fetch_catch", this))
                    }
                    return
                }
                // Outside a flight, the stick is pulled back only while progress is still near
                // zero and the dog script is missing or inactive. Every other case returns to
                // state 3.
                if (!(progress > 1e-06f)) {
                    val script = fetchScript
                    if (script == null || !script.isActive()) {
                        updateStickReturn(dt)
                        return
                    }
                }
                setState(3)
                return
            }
            0x7d2 -> {
                if (petMode) {
                    setState(3)
                    return
                }
                if (throwing) {
                    // Stick flies over the fence towards the far path point
                    val startPoint = Point2d(figure.getWorldX(), figure.getWorldY()).plus(MOUTH_OFFSET)
                    // The aim point is path point 5, shifted on X by -(getOffsetX() + 40) and set
                    // to height 0.
                    val target = getPath().getPoint(5).getPosition().copy()
                    target.getData()[0] = target.getData()[0] - (getOffsetX() + 40f)
                    target.getData()[1] = 0f
                    val duration = 1f
                    // The flight is linear and lasts exactly 1 s, with progress clamped to the
                    // range 0 to 1.
                    progress = progress + dt / duration
                    progress = min(max(progress, 0f), 1f)
                    val targetPos = startPoint.plus(target.minus(startPoint).times(progress))
                    val gfx = checkNotNull(stickActor)
                    gfx.setWorldX(targetPos.getData()[0])
                    gfx.setWorldY(targetPos.getData()[1])
                    gfx.setWorldZ(figure.getWorldZ())
                    val startScale = SCALE.getData()[0]
                    gfx.setScale(startScale + (SCALE.getData()[1] - startScale) * progress)
                    // The stick spins from 143 to -540 degrees, 683 degrees in all.
                    val startAngle = THROW_ROTATION.getData()[0]
                    val angle = startAngle + (THROW_ROTATION.getData()[1] - startAngle) * progress
                    gfx.setRotation(angle * 0.017453292f)
                    if (progress >= 1f) {
                        throwing = false
                        setState(3)
                    }
                    return
                }
                updateStickReturn(dt)
                return
            }
            0x7d3 -> {
                // Shows the sausage at the bone once the animation is done and shrinks it to its resting size
                updateUntil(dt, object : Function0<Boolean> {
                    override fun invoke(): Boolean {
                        val entry = getTrackEntries()[0]
                        val sosiskaGfx = checkNotNull(sosiskaActor)
                        // Nothing happens until track 0 is gone or complete. The first such frame
                        // swaps the slot for the standalone sosiskaActor at the "sosiska" bone
                        // plus SOSISKA_OFFSET, and later frames ease it.
                        if (entry == null || entry.isComplete()) {
                            val rootBone = getBonePosition("sosiska")
                            if (sosiskaGfx.isVisible()) {
                                val easeSpeed = 1f
                                val currentScale = sosiskaGfx.getScale()
                                // The gap to 0.70312494 shrinks by exp(-dt) per frame: a gap of
                                // 0.078 needs about 2.05 s (ln 7.8) to drop below 0.01, and only
                                // then does this return true.
                                val diff = currentScale - 0.70312494f
                                val expValue = exp((-dt * easeSpeed).toDouble()).toFloat()
                                val newScale = 0.70312494f + diff * expValue
                                sosiskaGfx.setScale(newScale)
                                // The Y target is the bone's Y plus SOSISKA_OFFSET's Y plus 6,
                                // eased at the same rate as the scale.
                                val targetY = rootBone.getData()[1] + SOSISKA_OFFSET.getData()[1] + 6f
                                val curY = sosiskaGfx.getWorldY()
                                val fallEase = 1f
                                val t = exp((-dt * fallEase).toDouble()).toFloat()
                                val newY = targetY + (curY - targetY) * t
                                sosiskaGfx.setWorldY(newY)
                                val finishThreshold = 0.01f
                                if (abs(sosiskaGfx.getScale() - 0.70312494f) < finishThreshold) {
                                    return true
                                }
                            } else {
                                updateSosiskaColor(false)
                                sosiskaGfx.setVisible(true)
                                sosiskaGfx.setWorldPositionXY(rootBone.plus(SOSISKA_OFFSET))
                                sosiskaGfx.setWorldZ(figure.getWorldZ())
                            }
                        }
                        return false
                    }
                })
                return
            }
            // PET_HEAD only advances track 0 by dt here.
            0x7d4 -> {
                updateTrack(0, dt)
                return
            }
            // State 3 is set again through the base class, with param 0, on every frame it is
            // current.
            0x03 -> {
                super.setState(3, 0)
                return
            }
            else -> {
                return
            }
        }
    }

    /**
     * While pet mode is on, the throw states exit to state 3 both when they start and during
     * updates, and chooseNextAction queues only the ending.
     */
    public fun setPetMode(petMode: Boolean) {
        this.petMode = petMode
    }

    init {
        setType(1)
    }

    companion object {
        /**
         * Both ends are inclusive, so a draw gives 3, 4 or 5.
         */
        private val THROWS_RANGE: IntRange = IntRange(3, 5)
        private val THROW_ROTATION: Point2d = Point2d(143f, -540f)

        private val SOSISKA_OFFSET: Point2d = Point2d(-9f, 5f)

        /**
         * Derived from the sausage offset's X: -9 - 90 = -99.
         */
        private val SAFE_X: Int = SOSISKA_OFFSET.getData()[0].toInt() - 90
        val safeX: Int get() = SAFE_X

        private val THROW_OFFSET: Point2d = Point2d(45f, 5f)

        private val SCALE: Point2d = Point2d(0.75f, 0.75f)

        private val TARGET_OFFSET: Point2d = Point2d(-36f, 70f)

        private val MOUTH_OFFSET: Point2d = Point2d(-95f, -83f)

        private val BACK_OFFSET: Point2d = Point2d(-45f, -0f)

        private val STICK_OFFSET: Point2d = Point2d(-45f, 0f)

        private val ROTATION_RANGE: Point2d = Point2d(-37f, -397f)

        val throwOffset: Point2d get() = THROW_OFFSET

        val sosiskaOffset: Point2d get() = SOSISKA_OFFSET

        val backOffset: Point2d get() = BACK_OFFSET

        val scale: Point2d get() = SCALE
    }
}
