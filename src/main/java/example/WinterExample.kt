/*
 * The landscape is set before init, which gets a context with wind speed 4; the tree is printed
 * after play is turned off and before disposal.
 */
package example

import landscape.winter.WinterScene
import scene.LandscapeView
import scene.SceneContext

/** Starts a winter scene, plays and pauses it, prints its tree and disposes it. */
fun runWinterExample() {
    val scene = WinterScene()
    scene.landscape = LandscapeView(800f)
    scene.init(SceneContext(windSpeed = 4f))
    println("winter scene started")
    scene.setPlay(true)
    println("playing")
    scene.setPlay(false)
    println("paused")
    println(scene.layer.tree())
    scene.dispose()
    println("winter scene disposed")
}
