/*
 * A width and height pair, compared and copied by value.
 */
package math

data class Size2d(val width: Float, val height: Float)
