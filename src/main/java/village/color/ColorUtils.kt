/*
 * For example, createTransform(0.5f) gives (1, 1, 1, 0.5).
 */
package village.color

object ColorUtils {
    /** A colour transform (r, g, b, alpha multipliers) that keeps the colour and sets the alpha. */
    fun createTransform(alpha: Float) = floatArrayOf(1f, 1f, 1f, alpha)
}
