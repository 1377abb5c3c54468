// Stand-in for the audio device: it keeps and logs the loops it would play, and plays nothing.
package sound

import core.Log

class AudioDevice {
    /** The loops playing, with their volume. */
    val playing = linkedMapOf<String, Float>()

    fun play(name: String, volume: Float) {
        playing[name] = volume
        Log.i("audio: play $name at $volume")
    }

    fun stop(name: String) {
        if (playing.remove(name) != null) Log.i("audio: stop $name")
    }
}
