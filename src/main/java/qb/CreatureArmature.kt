/*
 * Builds on the creature's container, installs the given armature factory on it, and names that
 * container body.
 */
package qb

import a6.ArmatureBase
import a6.ArmatureFactory
import x5.Vector3

abstract class CreatureArmature(creature: Creature, armatureFactory: ArmatureFactory) : ArmatureBase(creature.container) {
    protected var transform: Vector3 = Vector3()

    init {
        setArmatureFactory(armatureFactory)
        creature.container.setName("body")
    }
}
