package a6

import rs.lib.mp.pixi.DisplayContainer

/** A skeletal figure drawn into [container], its parts made by an [ArmatureFactory]. */
abstract class ArmatureBase(val container: DisplayContainer) {
    private var armatureFactory: ArmatureFactory? = null

    fun setArmatureFactory(value: ArmatureFactory) {
        armatureFactory = value
    }
}
