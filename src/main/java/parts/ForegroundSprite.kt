/*
 * Stores texture, opacity, range size and blur radius as settings; reading textureName before it
 * is set throws.
 */
package parts

/** The picture in front of the scene, which a screenshot blurs. */
class ForegroundSprite(name: String) : Part(name) {
    var textureName: String by settings

    fun setOpacity(opacity: Float) = set("opacity", opacity)
    fun setRangeWidth(width: Float) = set("rangeWidth", width)
    fun setRangeHeight(height: Float) = set("rangeHeight", height)
    fun setBlurRadius(radius: Float) = set("blurRadius", radius)
}
