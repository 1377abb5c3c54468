/*
 * Runs one figure through numbered steps. setState enters a step and does its setup. onUpdate
 * applies the velocity every frame and ends the step when its condition holds. Entering state 3
 * pulls the next queued step. Subclasses extend this by overriding setState, onUpdate and
 * chooseNextAction and by queueing steps. The controller starts a state once through start, which
 * runs onCreate and then onEnter; by default onEnter enters state 3.
 */
package village.dog

import kotlin.math.sign
import kotlin.random.Random
import landscape.winter.ActionHelper
import village.actor.SpineActor
import village.geom.Point2d
import village.spine.SpineObject
import village.spine.TrackEntry

/**
 * A figure's state machine, run by the [GameController] each frame: a queue of (state, param) steps
 * run one at a time. State 3 takes the next queued step, or asks [chooseNextAction] when the queue is
 * empty. The base steps (below 0x7d0) are the plainest: 5 finishes, 0x1f5 walks in from path point 0
 * to point 1 (+30), 0x1f4 walks out to point 0, and every other one waits param frames at 30 fps
 * (10 when param is 0) before state 3 runs again.
 */
abstract class BaseActorState(
    private val name: String,
    private val controller: GameController,
    val figure: SpineActor,
    private val index: Int
) {
    private val queue = ArrayDeque<Pair<Int, Int>>()
    private val velocity = Velocity()
    private var currentState = 0
    private var currentParam = 0
    /**
     * Counts seconds spent in the current step; setState resets it to 0.
     */
    private var stateTime = 0f
    private var walkTarget = 0f
    private var startMode = 0
    private var initialParam = 0
    private var finished = false

    fun getController() = controller
    fun getRandom(): Random = controller.random
    fun getEventDispatcher() = controller.getEventDispatcher()
    fun getPath() = controller.path
    fun getSpine(): SpineObject = figure.getSpineObject()
    fun getTrackEntries(): Array<TrackEntry?> = getSpine().getTracks()
    fun getVelocity() = velocity
    fun getCurrentState() = currentState
    protected fun setCurrentState(state: Int) {
        currentState = state
    }
    protected fun setCurrentParam(param: Int) {
        currentParam = param
    }
    fun getInitialParam() = initialParam
    fun isStartMode(mode: Int) = startMode == mode
    fun setType(value: Int) {}
    fun isLogging() = true
    fun isFinished() = finished
    fun finish() {
        finished = true
    }
    /** True while another running state holds this state's figure. */
    fun isBusy() = controller.isBusy(this)
    /** The current step's x offset: its param. */
    fun getOffsetX() = currentParam.toFloat()
    /** Where the figure looks; the stand-in figures have no heads to turn, so it changes nothing. */
    fun setLookMode(mode: ActionHelper.LookMode, target: SpineActor? = null) {}
    /**
     * Queued steps wait until state 3 is entered, so queueing never interrupts the current step.
     */
    fun queueState(state: Int, param: Int = 0) = queue.addLast(state to param)
    /**
     * The bone offset is scaled and added to the figure's world x/y: bone (10, 20) at scale 2 from
     * (100, 0) gives (120, 40).
     */
    fun getBonePosition(bone: String): Point2d =
        figure.getWorldPositionXY().plus(getSpine().getBone(bone).times(figure.getScale()))

    /**
     * Plays [name] on the figure's [track]. Without [restart] an unfinished entry of the same
     * animation keeps playing and null is returned.
     */
    fun playAnimation(track: Int, name: String, loop: Boolean, restart: Boolean = false, add: Boolean = false, timeScale: Float = 1f): TrackEntry? {
        val current = getTrackEntries()[track]
        // Null tells the caller that nothing new started; a finished or different animation is
        // replaced.
        if (!restart && current != null && current.getName() == name && !current.isComplete()) return null
        val entry = getSpine().setAnimation(track, name, loop)
        entry.setTimeScale(timeScale)
        return entry
    }

    /** A hidden actor at [scale] that the controller updates; [onReady] runs once it is loaded. */
    fun createSpineActor(name: String, skeleton: String, scale: Float, onReady: (SpineActor) -> Unit): SpineActor {
        val actor = controller.addActor(SpineActor(name, skeleton))
        actor.setScale(scale)
        actor.setVisible(false)
        // The callback is added before load, so onReady runs inside load, before this method
        // returns.
        actor.whenReady { a, _ -> onReady(a) }
        actor.load()
        return actor
    }

    /** Counts [dt] seconds in the step and goes on to state 3 once [done] says so. */
    fun updateUntil(dt: Float, done: () -> Boolean) {
        stateTime += dt
        // Time is added before the check, so a test on stateTime counts this frame.
        if (done()) setState(3)
    }

    /** Goes on once the entry on [track] has played through (the controller advances the tracks). */
    fun updateTrack(track: Int, dt: Float) = updateUntil(dt) { getTrackEntries()[track]?.isComplete() != false }

    /**
     * Mode and param are stored first, so onCreate and onEnter can read them.
     */
    internal fun start(mode: Int, param: Int) {
        startMode = mode
        initialParam = param
        onCreate()
        onEnter()
    }

    open fun getStateName(state: Int): String = when (state) {
        3 -> "NEXT"
        5 -> "FINISH"
        0x1f4 -> "WALK_OUT"
        0x1f5 -> "WALK_IN"
        else -> "WAIT_$state"
    }

    open fun onCreate() {}
    open fun onEnter() = setState(3)
    open fun onDispose() {}
    open fun chooseNextAction() {}

    open fun setState(state: Int, param: Int = 0) {
        currentState = state
        currentParam = param
        stateTime = 0f
        when (state) {
            3 -> {
                // An empty queue gives the subclass a chance to queue more steps. If it queues
                // nothing, the figure idles in state 3 until setState is called again.
                if (queue.isEmpty()) chooseNextAction()
                val (next, nextParam) = queue.removeFirstOrNull() ?: return
                setState(next, nextParam)
            }
            5 -> finish()
            0x1f4, 0x1f5 -> {
                // A path point holds (x, z), so its second value becomes world z.
                val start = getPath().getPoint(0).getPosition().getData()
                if (state == 0x1f5) {
                    figure.setWorldX(start[0])
                    figure.setWorldZ(start[1])
                }
                // For example, with points at x 0 and 200, walking in runs from 0 to 230, and
                // walking out runs from the current x back to 0.
                walkTarget = if (state == 0x1f5) getPath().getPoint(1).getPosition().getData()[0] + 30f else start[0]
                // A figure already at the target gets speed 0, and onUpdate ends the walk on its
                // next frame.
                velocity.getComponents()[0] = sign(walkTarget - figure.getWorldX()) * WALK_SPEED
            }
        }
    }

    /** Moves the figure by its velocity and runs the base steps; [dt] in milliseconds. */
    open fun onUpdate(dt: Long) {
        // dt arrives in milliseconds: a 16 ms frame moves a walker 1.6 units.
        val s = dt / 1000f
        val v = velocity.getComponents()
        figure.setWorldX(figure.getWorldX() + v[0] * s)
        figure.setWorldY(figure.getWorldY() + v[1] * s)
        figure.setWorldZ(figure.getWorldZ() + v[2] * s)
        when (currentState) {
            3, 5 -> {}
            // The product turns zero or negative once the figure reaches or passes the target. x
            // is then snapped back onto the target, so a long frame never overshoots.
            0x1f4, 0x1f5 -> if ((walkTarget - figure.getWorldX()) * v[0] <= 0f) {
                figure.setWorldX(walkTarget)
                v[0] = 0f
                setState(3)
            }
            else -> if (currentState < 0x7d0) {
                // Waits param frames at 30 fps: param 45 waits 1.5 s, and param 0 or below waits
                // 10/30 ≈ 0.33 s. Steps from 0x7d0 up are left to subclasses.
                updateUntil(s) { stateTime >= (if (currentParam > 0) currentParam else 10) / 30f }
            }
        }
    }

    override fun toString() = "$name#$index"

    /** Units a second along x, y, z. */
    class Velocity {
        private val components = FloatArray(3)
        fun getComponents() = components
    }

    companion object {
        const val WALK_SPEED = 100f
    }
}
