/*
 * A named part group whose settings record animation, visibility and a refresh count; each refresh
 * stores the next count, 1 and then 2, so the settings change on every call.
 */
package landscape.winter

import parts.Group
import scene.BaseScene

/** The scene's life: the fence, house, garland, tree, well and pond, animated as set. */
class LifeSprite(scene: BaseScene, name: String) : Group(name) {
    private var refreshes = 0

    fun setAnimated(animated: Boolean) = set("animated", animated)
    fun hide() = set("visible", false)

    /** Redraws life from the landscape info; here the count of refreshes is kept. */
    fun refresh() = set("refreshes", ++refreshes)
}
