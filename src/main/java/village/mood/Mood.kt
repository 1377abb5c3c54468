/*
 * Good starts at 0.5: Mood(0.5f) is good, and Mood(0.49f) is not.
 */
package village.mood

/** A figure's mood, from 0 (bad) to 1 (good). */
class Mood(private val value: Float) {
    fun isGood() = value >= 0.5f
}
