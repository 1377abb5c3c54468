/*
 * Keeps the ground name and the scale in the part's settings map, which also backs the scale
 * property.
 */
package trees

import parts.Part

/** A tree at a distance, standing on the part named [ground]. */
class TreeSprite(distance: Float, name: String, ground: String) : Part(name, distance) {
    var scale: Float by settings

    init {
        set("ground", ground)
    }
}
