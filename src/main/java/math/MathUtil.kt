/*
 * Wraps kotlin.math's Float cosine for callers that use this helper object.
 */
package math

object MathUtil {
    /** The cosine of an angle in radians. */
    fun cos(angle: Float): Float = kotlin.math.cos(angle)
}
