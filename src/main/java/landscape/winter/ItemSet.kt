/*
 * Lists the scene layer's children only between init and dispose.
 */
package landscape.winter

import scene.BaseScene

/** The scene's items: the parts its layer holds, listed from init until dispose. */
class ItemSet(private val scene: BaseScene) {
    private var live = false

    fun init() {
        live = true
    }

    fun dispose() {
        live = false
    }

    /**
     * Returns a copy, so later changes to the layer do not alter it.
     */
    fun list(): List<Any> = if (live) scene.layer.children.toList() else emptyList()
}
