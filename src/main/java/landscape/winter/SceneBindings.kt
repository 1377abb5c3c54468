/*
 * Links the scene context's info changes to the scene while bound.
 */
package landscape.winter

import scene.BaseScene
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/** Passes the context's landscape info changes to the scene, from init until dispose. */
class SceneBindings(private val scene: BaseScene) {
    /**
     * The same function object is added and removed, so dispose finds the entry that init made.
     */
    private val onInfoChange: (LandscapeInfoDelta) -> Unit = { scene.onInfoDelta(it) }

    fun init() = scene.context.onInfoChange.add(onInfoChange)

    fun dispose() = scene.context.onInfoChange.remove(onInfoChange)
}
