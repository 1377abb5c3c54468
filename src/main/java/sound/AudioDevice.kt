// Stand-in for the audio device: it logs and keeps what it would play, and plays nothing.
package sound

import core.Log

/**
 * Records sound requests: loops are kept by name in insertion order, and one-shot sounds are
 * appended to a list.
 */
class AudioDevice {
    /** The loops playing, with their volume. */
    val playing = linkedMapOf<String, Float>()

    /** The sounds played once, in order. */
    val played = ArrayList<String>()

    fun play(name: String, volume: Float) {
        // Replaying a loop only updates its volume and keeps its place in the order.
        playing[name] = volume
        Log.i("audio: play $name at $volume")
    }

    fun stop(name: String) {
        // Stopping a loop that is not playing logs nothing.
        if (playing.remove(name) != null) Log.i("audio: stop $name")
    }

    /** Plays a sound once; [pan] runs from -1 (left) to 1 (right). */
    fun play(name: String, volume: Float, pan: Float) {
        played.add(name)
        Log.i("audio: sound $name volume=$volume pan=$pan")
    }
}
