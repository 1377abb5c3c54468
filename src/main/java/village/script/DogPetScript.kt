/*
 * Subscribes to the dispatcher from construction until dispose and turns events into phases and a
 * queue of x targets. update runs through those targets one after another at 300 units a second,
 * and reaching the last one returns the dog to phase 0. After a jump it waits for track 0 to
 * finish, then fires the throw signal and runs to 60 units past the thrower's x, so
 * dog_fetch_start must have come first.
 */
package village.script

import kotlin.math.abs
import kotlin.math.sign
import rs.lib.mp.event.Signal
import village.actor.SpineActor
import village.dog.BaseActorState
import village.events.EventDispatcher

/**
 * The dog's part in the fetch game. It answers the game's events: runs back to where it stood
 * (go_to_initial), jumps for the stick on its track 0 (the throw signal says the jump is over, then
 * it brings the stick back), runs to the sausage, or after a stick thrown over the fence and back.
 * Phase 0: idle, active and glad to be petted; 1 runs; 2 jumps; 4 once the game has finished.
 */
class DogPetScript(val figure: SpineActor, private val dispatcher: EventDispatcher) {
    private val throwSignal = Signal<Unit>()
    /**
     * Read once, so go_to_initial returns the dog to where it stood when the script was made.
     */
    private val initialX = figure.getWorldX()
    private val targets = ArrayDeque<Float>()
    private var thrower: SpineActor? = null
    private var phase = 0

    private val onEvent: (EventDispatcher.Event) -> Unit = { e ->
        when (e.type) {
            "dog_fetch_start" -> thrower = (e.target as BaseActorState).figure
            "dog_fetch_go_to_initial" -> runTo(initialX)
            "dog_fetch_jump" -> {
                phase = 2
                figure.getSpineObject().setAnimation(0, "dog/jump", false)
            }
            "dog_fetch_sausage" -> runTo(nearX())
            "dog_fetch_throwover_start" -> {
                val fence = (e.target as BaseActorState).getPath().getPoint(5).getPosition().getData()[0]
                // With the fence at 500 and param 20, the dog runs to 440 first and then beside
                // the thrower.
                runTo(fence - e.param - 40f, nearX())
            }
            "dog_fetch_finish" -> phase = 4
        }
    }

    init {
        dispatcher.onEvent.add(onEvent)
    }

    fun dispose() = dispatcher.onEvent.remove(onEvent)

    fun getPhase() = phase
    fun getThrowSignal() = throwSignal
    fun isActive() = phase == 0
    fun wantsPetting() = phase == 0
    fun getTrackEntries() = figure.getSpineObject().getTracks()

    fun update(dt: Float) {
        // A missing track entry counts as done too.
        if (phase == 2 && getTrackEntries()[0]?.isComplete() != false) {
            throwSignal.dispatch(Unit)
            runTo(nearX())
        }
        if (phase != 1) return
        val x = figure.getWorldX()
        val target = targets.first()
        // Each frame moves SPEED * dt, which is 4.8 units at 16 ms; within one step of the target,
        // the dog snaps onto it.
        if (abs(target - x) > SPEED * dt) {
            figure.setWorldX(x + sign(target - x) * SPEED * dt)
            return
        }
        figure.setWorldX(target)
        targets.removeFirst()
        if (targets.isEmpty()) phase = 0
    }

    /** Beside the thrower. */
    private fun nearX() = checkNotNull(thrower).getWorldX() + 60f

    /**
     * Pending targets are dropped, so a new event cuts off the current run.
     */
    private fun runTo(vararg xs: Float) {
        targets.clear()
        targets.addAll(xs.asList())
        phase = 1
    }

    companion object {
        const val SPEED = 300f
    }
}
