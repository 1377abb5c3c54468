package creature

import a6.ArmatureFactory
import qb.Creature
import qb.CreatureArmature

/** A man's body armature, showing one of its views (e.g. "Front"). */
class ManBody(creature: Creature, factory: ArmatureFactory) : CreatureArmature(creature, factory) {
    var viewName = ""
        private set

    fun setView(name: String) {
        viewName = name
    }
}
