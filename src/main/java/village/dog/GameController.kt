/*
 * Keeps the actors to animate and the states that are running. Each update first drops disposed
 * actors. It then advances every actor, and the dog's script, by the frame in seconds. Last, it
 * hands each unfinished state the frame in milliseconds and removes and disposes the finished
 * ones.
 */
package village.dog

import kotlin.random.Random
import village.actor.SpineActor
import village.events.EventDispatcher
import village.mood.Mood
import village.script.ScriptDogController

/**
 * Runs the village's actor states each frame: advances the spine actors' animations, the dog's
 * script and every running state, and disposes a state once it has finished. [random] drives the
 * states' choices (seed it for a repeatable game).
 */
class GameController(private val dogActor: SpineActor, val path: Path, val random: Random = Random.Default) {
    private val eventDispatcher = EventDispatcher()
    private val actors = mutableListOf(dogActor)
    private val states = mutableListOf<BaseActorState>()

    fun getDogActor() = dogActor
    fun getEventDispatcher() = eventDispatcher

    /**
     * Starts [figure]'s fetch game with the dog. Start mode 1 places the figure on the path instead
     * of walking it in; 2 enters even when the dog is not ready. [param] goes out with dog_fetch_start.
     */
    fun startDogFetch(figure: SpineActor, mood: Mood, startMode: Int = 0, param: Int = 0): DogFetchState {
        val state = DogFetchState(this, figure, mood, states.size)
        addActor(figure)
        states.add(state)
        // The state is listed before it starts, so a state that finishes during its start hooks is
        // still removed and disposed on the next update.
        state.start(startMode, param)
        return state
    }

    fun addActor(actor: SpineActor): SpineActor {
        // An actor added twice stays listed once, so it advances once a frame.
        if (actor !in actors) actors.add(actor)
        return actor
    }

    internal fun isBusy(state: BaseActorState) = states.any { it !== state && it.figure === state.figure }

    /** One frame of [ms] milliseconds. */
    fun update(ms: Long) {
        val dt = ms / 1000f
        actors.removeAll { it.isDisposed() }
        actors.forEach { it.update(dt) }
        (dogActor.getScript() as? ScriptDogController)?.update(dt)
        // A copy is walked, so a state started during the loop gets its first update on the next
        // frame.
        for (state in states.toList()) {
            if (!state.isFinished()) state.onUpdate(ms)
            if (state.isFinished()) {
                states.remove(state)
                state.onDispose()
            }
        }
    }
}
