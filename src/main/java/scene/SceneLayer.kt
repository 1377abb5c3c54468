/*
 * Stores the layer's settings under string keys through Group.set and reads the scale from the
 * owning scene's context.
 */
package scene

import geometry.CameraParams
import math.Size2d
import parts.Group

/** The scene's layer: its size, time scale, density, length and camera, and the parts it holds. */
class SceneLayer(private val scene: BaseScene) : Group("layer") {
    fun setSize(width: Float, height: Float) = set("size", Size2d(width, height))
    fun setTimeScale(timeScale: Float) = set("timeScale", timeScale)
    fun setDensity(density: Float) = set("density", density)
    fun setLength(length: Float) = set("length", length)
    fun setCamera(camera: CameraParams) = set("camera", camera)

    /** The display scale of the scene's context. */
    fun getScale(): Float = scene.context.scale

    /**
     * Casts the stored size, so setSize must have run first: after setSize(800f, 600f) this
     * returns 600.
     */
    fun getHeight(): Float = (settings["size"] as Size2d).height
}
