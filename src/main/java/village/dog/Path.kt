/*
 * Keeps the positions in the order given; getPoint throws for an index outside them.
 */
package village.dog

import village.geom.Point2d

/** A walk path through the village; a point's position is (x, z). */
class Path(vararg positions: Point2d) {
    private val points = positions.map { Point(it) }

    fun getPoint(index: Int) = points[index]

    class Point(private val position: Point2d) {
        fun getPosition() = position
    }
}
