package scene

import rs.lib.mp.pixi.DisplayContainer

/** The landscape a scene is shown in; its stage is the root of the display tree. */
class Landscape {
    private val stage = DisplayContainer()

    fun getStage(): DisplayContainer = stage
}
