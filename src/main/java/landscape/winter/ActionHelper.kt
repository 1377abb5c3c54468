/*
 * Groups action helper types; here it holds only the look mode choice.
 */
package landscape.winter

object ActionHelper {
    /** Where a figure looks: around at random, or at a target actor. */
    enum class LookMode { RANDOM, TARGET }
}
