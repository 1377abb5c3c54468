/*
 * Keeps a figure's placement and animation state. Position and rotation sit in plain fields, while
 * scale and visibility sit on the display object. load creates the SpineObject and hands it to the
 * queued callbacks in the order they were given. dispose hides the figure and drops the object, so
 * getSpineObject throws until load runs again; the disposed flag stays set.
 */
package village.actor

import rs.lib.mp.pixi.DisplayObject
import village.geom.Point2d
import village.spine.SpineObject

/**
 * A village figure drawn by a Spine skeleton: world position (x, y, z), scale, rotation and
 * visibility (on [content]), its script, and its spine object once [load]ed; [whenReady] callbacks
 * run then (at once when it is loaded already). [skeleton] names the art it would load; the Spine
 * stand-in's placeholder data serves every skeleton.
 */
class SpineActor(private val name: String, skeleton: String = name) {
    val content = DisplayObject()
    private var spine: SpineObject? = null
    private var script: Any? = null
    private var worldX = 0f
    private var worldY = 0f
    private var worldZ = 0f
    private var rotation = 0f
    private var disposed = false
    /**
     * Cleared by load, so a queued callback runs only once.
     */
    private val readyCallbacks = mutableListOf<(SpineActor, SpineObject) -> Unit>()

    fun getName() = name
    fun getScript() = script
    fun setScript(value: Any?) {
        script = value
    }
    fun getWorldX() = worldX
    fun setWorldX(value: Float) {
        worldX = value
    }
    fun getWorldY() = worldY
    fun setWorldY(value: Float) {
        worldY = value
    }
    fun getWorldZ() = worldZ
    fun setWorldZ(value: Float) {
        worldZ = value
    }
    fun getWorldPositionXY() = Point2d(worldX, worldY)
    /**
     * Copies both values, so later changes to p leave the actor where it is.
     */
    fun setWorldPositionXY(p: Point2d) {
        worldX = p.getData()[0]
        worldY = p.getData()[1]
    }
    fun getScale() = content.scale
    fun setScale(value: Float) {
        content.scale = value
    }
    fun setRotation(radians: Float) {
        rotation = radians
    }
    fun isVisible() = content.isVisible
    fun setVisible(value: Boolean) {
        content.isVisible = value
    }
    fun isDisposed() = disposed
    fun getSpineObject(): SpineObject = checkNotNull(spine) { "$name is not loaded" }

    fun load() {
        // Each call makes a fresh object, dropping the tracks of any earlier one.
        val s = SpineObject()
        spine = s
        readyCallbacks.forEach { it(this, s) }
        readyCallbacks.clear()
    }

    fun whenReady(callback: (SpineActor, SpineObject) -> Unit) {
        val s = spine
        if (s != null) callback(this, s) else readyCallbacks.add(callback)
    }

    /** Advances the animations by [dt] seconds. */
    fun update(dt: Float) {
        // Does nothing before load or after dispose.
        spine?.update(dt)
    }

    fun dispose() {
        disposed = true
        spine = null
        setVisible(false)
    }
}
