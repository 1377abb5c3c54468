/*
 * speed stays 0 until init copies the context's wind speed; nothing else changes it.
 */
package wind

import scene.SceneContext

/** The scene's wind: the context's wind speed, which the sounds follow. */
class WindModel {
    var speed = 0f
        private set

    fun init(context: SceneContext) {
        speed = context.windSpeed
    }

    fun setPlay(play: Boolean) {}

    fun stop() {}
}
