/*
 * Holds the display container a skeletal figure draws into; setArmatureFactory accepts a factory
 * and changes nothing.
 */
package a6

import rs.lib.mp.pixi.DisplayContainer

/** A skeletal figure drawn into [container]; the stand-in [ArmatureFactory] makes no parts, so it is not kept. */
abstract class ArmatureBase(val container: DisplayContainer) {
    fun setArmatureFactory(value: ArmatureFactory) {}
}
