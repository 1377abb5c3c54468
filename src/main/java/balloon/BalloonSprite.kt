/*
 * Stores a balloon part's ground name when it is built, and its range when set, through Part's
 * keyed set().
 */
package balloon

import parts.Part

/** Balloons flying over a range; they land on the part named [ground]. */
class BalloonSprite(name: String, ground: String) : Part(name) {
    init {
        set("ground", ground)
    }

    fun setRange(range: Float) = set("range", range)
}
