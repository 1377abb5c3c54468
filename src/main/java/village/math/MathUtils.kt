/*
 * For example, normalize(15, 10, 20) is 0.5, and normalize(25, 10, 20) is 1.5.
 */
package village.math

object MathUtils {
    /** Where [value] lies from [min] (0) to [max] (1); not clamped. */
    fun normalize(value: Float, min: Float, max: Float) = (value - min) / (max - min)
}
