package wind

import scene.SceneContext

/** The scene's wind: blows at the context's wind speed while the scene plays, until stopped. */
class WindModel {
    var speed = 0f
        private set
    var isPlaying = false
        private set
    private var stopped = false

    fun init(context: SceneContext) {
        speed = context.windSpeed
    }

    fun setPlay(play: Boolean) {
        isPlaying = play && !stopped
    }

    fun stop() {
        stopped = true
        isPlaying = false
    }
}
