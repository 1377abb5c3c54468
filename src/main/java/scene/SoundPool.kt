// Stand-in for the audio device's sound pool: it logs and records what it would play.
package scene

import core.Log

class SoundPool {
    /** The names played, in order. */
    val played = ArrayList<String>()

    /** [pan] runs from -1 (left) to 1 (right). */
    fun play(name: String, volume: Float, pan: Float) {
        played.add(name)
        Log.i("sound $name volume=$volume pan=$pan")
    }
}
