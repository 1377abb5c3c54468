/*
 * Stores camera values by name in a linked map, so toString lists them in first-set order, e.g.
 * setZ then setX gives {z=…, x=…}; setting a value again keeps its place.
 */
package geometry

/** Where the camera stands (x, y, z) and how it turns (roll, pitch in degrees), in the order set. */
class CameraParams {
    val values = linkedMapOf<String, Float>()

    fun setX(x: Float) = values.set("x", x)
    fun setY(y: Float) = values.set("y", y)
    fun setZ(z: Float) = values.set("z", z)
    fun setRoll(roll: Float) = values.set("roll", roll)
    fun setPitch(pitch: Float) = values.set("pitch", pitch)

    override fun toString() = values.toString()
}
