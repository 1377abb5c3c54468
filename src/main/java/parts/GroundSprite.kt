/*
 * Stores its length after its name and distance; tiled must be set before it is read.
 */
package parts

/** The ground at a distance, of a length, tiled as set. */
class GroundSprite(name: String, distance: Float, length: Float) : Part(name, distance) {
    var tiled: Boolean by settings

    init {
        set("length", length)
    }
}
