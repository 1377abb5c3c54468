/*
 * A picture part whose repeating flag and flip are plain stored settings.
 */
package parts

/** A picture at a distance, repeated along the layer or flipped as set. */
class ImageSprite(name: String, distance: Float) : Part(name, distance) {
    var repeating: Boolean by settings

    fun setFlipped(flipped: Boolean) = set("flipped", flipped)
}
