/*
 * Plays the wind loop only while two flags both hold: the caller's play wish and the window from
 * start to release. Each change reruns update, which either plays or stops the loop.
 */
package sound

import scene.SceneContext
import wind.WindModel

/**
 * Plays the wind loop on the context's audio device, louder in a stronger wind (full at 10 m/s),
 * while the scene plays, from start() until release().
 */
class SoundController(context: SceneContext, private val wind: WindModel) {
    private val audio = context.audio
    private var play = false
    private var started = false

    fun setPlay(play: Boolean) {
        this.play = play
        update()
    }

    fun start() {
        started = true
        update()
    }

    fun release() {
        started = false
        update()
    }

    private fun update() {
        // The volume is the speed over 10, capped at 1: 4 m/s plays at 0.4, and 15 m/s plays at 1.
        if (started && play) audio.play(WIND, minOf(1f, wind.speed / 10f)) else audio.stop(WIND)
    }

    private companion object {
        const val WIND = "winter/wind"
    }
}
