/*
 * Measures display objects by computing boxes in each object's parent space, with a container
 * taking the union of its children's boxes.
 */
package rs.lib.mp.pixi

import village.geom.Point2d
import kotlin.math.max
import kotlin.math.min

object DisplayUtils {
    /**
     * Writes the width and height of [obj]'s bounds, in its parent's space, into [size]. Only shapes
     * have a size here (sprites' textures are not rebuilt); a container spans its children.
     */
    @JvmStatic
    fun getSize(obj: DisplayObject, size: Point2d) {
        // Nothing with a size, such as an empty container, gives 0 by 0.
        val b = bounds(obj) ?: FloatArray(4)
        size.values[0] = b[2] - b[0]
        size.values[1] = b[3] - b[1]
    }

    // left, top, right, bottom
    private fun bounds(o: DisplayObject): FloatArray? {
        val b = when (o) {
            is Shape -> floatArrayOf(-o.pivotX, -o.pivotY, o.width - o.pivotX, o.height - o.pivotY)
            is DisplayContainer -> o.children.mapNotNull(::bounds).reduceOrNull { a, c ->
                floatArrayOf(min(a[0], c[0]), min(a[1], c[1]), max(a[2], c[2]), max(a[3], c[3]))
            }
            else -> null
        } ?: return null
        // Even indexes are x edges. A 10x4 shape with pivot (5,2) at (100,50) and scale 2 spans
        // 90..110 by 46..54, so its size is 20x8.
        return FloatArray(4) { (if (it % 2 == 0) o.x else o.y) + b[it] * o.scale }
    }
}
