/*
 * Plays a dog fetch game with seeded randomness and prints each event. The dog's script listens to
 * the controller's dispatcher, and the game runs on fixed 33 ms updates until it finishes or a
 * frame cap is reached.
 */
package example

import kotlin.random.Random
import village.actor.SpineActor
import village.dog.GameController
import village.dog.Path
import village.geom.Point2d
import village.mood.Mood
import village.script.ScriptDogController

/** Runs a grandpa-and-dog fetch game to its end at 30 frames a second, printing its events in order. */
fun runFetchExample() {
    val dog = SpineActor("dog").apply { setWorldX(330f); load() }
    // Six points spaced 200 apart on y = 0: x = -400, -200, 0, 200, 400, 600.
    val path = Path(*Array(6) { Point2d(-400f + 200f * it, 0f) })
    // Seed 7 makes every run choose the same way.
    val controller = GameController(dog, path, Random(7))
    dog.setScript(ScriptDogController(dog, controller.getEventDispatcher()))
    controller.getEventDispatcher().onEvent.add { println(if (it.param != 0) "${it.type} ${it.param}" else it.type) }
    val grandpa = SpineActor("grandpa").apply { load() }
    val game = controller.startDogFetch(grandpa, Mood(1f))
    var frames = 0
    // The cap stops the loop after 10,000 updates (about 330 s of game time); frames then reads
    // 10,001, while a finished game leaves it at the number of updates run.
    while (!game.isFinished() && frames++ < 10_000) controller.update(33)
    println("finished after $frames frames")
}
