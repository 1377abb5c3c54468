/*
 * Makes a figure a display container in a landscape view. Its world setters write its x and y
 * directly, and dispose only sets a flag, which subclasses may extend.
 */
package yo.lib.mp.gl.landscape.actor

import rs.lib.mp.pixi.DisplayContainer
import scene.LandscapeView

/** A figure that lives in a landscape view. Its world x/y is its position in its parent (no 3D projection here). */
open class LandscapeActor(private val landscapeView: LandscapeView) : DisplayContainer() {
    private var disposed = false

    fun getLandscapeView() = landscapeView

    fun setWorldX(value: Float) {
        x = value
    }

    fun setWorldY(value: Float) {
        y = value
    }

    open fun dispose() {
        disposed = true
    }

    fun isDisposed() = disposed
}
