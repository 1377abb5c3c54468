/*
 * Plays dog fetch games through GameController with a seeded Random and checks the order of the
 * event types the event dispatcher emits. start() builds a controller on a six-point path,
 * attaches a ScriptDogController and records every event. run() then steps the controller in 33 ms
 * frames until the game finishes, a condition holds or 5000 frames pass. The tests cover a full
 * game, a replay with the same actors, pet mode before and during a throw, waiting for an unloaded
 * dog, and start mode 1 with an early finish.
 */
package village.dog

import kotlin.random.Random
import kotlin.random.nextInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import village.actor.SpineActor
import village.geom.Point2d
import village.mood.Mood
import village.script.DogPetScript
import village.script.ScriptDogController

// Under Robolectric: kotlin.random and Build need Android's runtime, which a plain JVM lacks.
@RunWith(RobolectricTestRunner::class)
class DogFetchStateTest {
    private val events = mutableListOf<String>()
    /**
     * The dog starts at world x 330, between the path points at 200 and 400.
     */
    private val dog = SpineActor("dog").apply { setWorldX(330f) }
    /**
     * Grandpa is loaded here, while each test loads the dog itself, so
     * startWaitsUntilTheDogIsReady can leave the dog unloaded.
     */
    private val grandpa = SpineActor("grandpa").apply { load() }
    /**
     * Each of these event types uses up one throw round, so their count is compared with the
     * seeded draw.
     */
    private val throws = setOf("dog_fetch_jump", "dog_fetch_throwover_start", "dog_fetch_sausage")
    /**
     * Built in start(), which every test calls first; JUnit makes a new instance per test method,
     * so the fields and events start fresh each time.
     */
    private lateinit var controller: GameController

    private fun start(startMode: Int = 0): DogFetchState {
        // The path points run from -400 to 600 in steps of 200 on y 0; the fixed SEED makes the
        // random draws repeat from run to run.
        controller = GameController(dog, Path(*Array(6) { Point2d(-400f + 200f * it, 0f) }), Random(SEED))
        dog.setScript(ScriptDogController(dog, controller.getEventDispatcher()))
        controller.getEventDispatcher().onEvent.add { events.add(it.type) }
        return controller.startDogFetch(grandpa, Mood(1f), startMode)
    }

    private fun run(game: DogFetchState, until: () -> Boolean = { false }) {
        var frames = 0
        // frames++ < 5000 caps a run at 5000 updates, 165 s of game time at 33 ms each, so a stuck
        // game ends the loop and fails the later assertions instead of hanging.
        while (!game.isFinished() && !until() && frames++ < 5000) controller.update(33)
    }

    @Test
    fun walksInThrowsUntilTheThrowsRunOutThenPetsAndFinishes() {
        dog.load()
        val game = start()
        // Stops at state 0x1f5 to check that grandpa has walked to -400, the path's first point,
        // before the rest of the game runs.
        run(game) { game.getCurrentState() == 0x1f5 }
        assertEquals(-400f, grandpa.getWorldX())
        run(game)
        assertTrue(game.isFinished())
        assertEquals("dog_fetch_start", events.first())
        assertTrue("dog_fetch_catch" in events)
        // Every throw and sausage uses one of the 3..5 rounds, the game's first random draw.
        assertEquals(Random(SEED).nextInt(3..5), events.count { it in throws })
        assertEquals(listOf("dog_fetch_pet", "dog_fetch_finish", "dog_fetch_finish"), events.takeLast(3))
    }

    @Test
    fun aSecondGameWithTheSameActorsPlaysThroughToo() {
        dog.load()
        run(start())
        events.clear()
        // The second game reuses the same controller, dog and grandpa with the default start mode,
        // and events were cleared so only its own events are checked.
        run(controller.startDogFetch(grandpa, Mood(1f)))
        assertEquals("dog_fetch_start", events.first())
        assertEquals(listOf("dog_fetch_pet", "dog_fetch_finish", "dog_fetch_finish"), events.takeLast(3))
    }

    @Test
    fun petModeCutsAThrowShortAndEndsTheGame() {
        dog.load()
        val game = start()
        run(game) { "dog_fetch_jump" in events }
        // Pet mode is turned on after the first jump event, so exactly one throw is counted and
        // neither catch nor pet appears.
        game.setPetMode(true)
        run(game)
        assertTrue(game.isFinished())
        assertEquals(1, events.count { it in throws })
        assertFalse("dog_fetch_catch" in events || "dog_fetch_pet" in events)
        assertEquals("dog_fetch_finish", events.last())
    }

    @Test
    fun petModeBeforeTheFirstThrowEndsTheGameWithoutAThrow() {
        dog.load()
        val game = start()
        // Set before any frame runs, so the only events are the start and the two finish events.
        game.setPetMode(true)
        run(game)
        assertTrue(game.isFinished())
        assertEquals(listOf("dog_fetch_start", "dog_fetch_finish", "dog_fetch_finish"), events)
    }

    @Test
    fun startWaitsUntilTheDogIsReady() {
        val game = start()
        // Without dog.load() the game reaches state 3 with grandpa at -170 but emits nothing.
        // Loading the dog then fires dog_fetch_start with no further update and leaves a
        // DogPetScript child running.
        run(game) { game.getCurrentState() == 3 }
        assertEquals(-170f, grandpa.getWorldX())
        assertEquals(emptyList<String>(), events)
        dog.load()
        assertEquals(listOf("dog_fetch_start"), events)
        assertTrue((dog.getScript() as ScriptDogController).getChildScript() is DogPetScript)
    }

    @Test
    fun startModeOnePlacesTheFigureAndDisposeSendsFinish() {
        dog.load()
        val game = start(startMode = 1)
        // Start mode 1 puts grandpa at -170 within startDogFetch itself, before any frame; the
        // default mode reaches that spot only at state 3.
        assertEquals(-170f, grandpa.getWorldX())
        run(game) { "dog_fetch_jump" in events }
        // The finish event and the stick's disposal are asserted after one update that follows
        // finish().
        game.finish()
        controller.update(33)
        assertEquals("dog_fetch_finish", events.last())
        assertTrue(game.stickActor!!.isDisposed())
    }

    private companion object {
        const val SEED = 7
    }
}
