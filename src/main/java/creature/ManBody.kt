/*
 * Hands a creature and a factory to CreatureArmature; setView accepts any name and does nothing
 * with it.
 */
package creature

import a6.ArmatureFactory
import qb.Creature
import qb.CreatureArmature

/** A man's body armature; the art of its views (e.g. "Front") is not rebuilt, so setView shows nothing new. */
class ManBody(creature: Creature, factory: ArmatureFactory) : CreatureArmature(creature, factory) {
    fun setView(name: String) {}
}
