/*
 * Names the seasons as an enum nested in one object; winter is its only value.
 */
package season

object Seasons {
    enum class Season { WINTER }
}
