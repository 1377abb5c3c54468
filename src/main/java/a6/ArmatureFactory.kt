// Stand-in for the Spine armature factory: the Spine runtime and its art are not rebuilt, it makes nothing.
package a6

/**
 * Has no members or state, so any two instances behave the same.
 */
class ArmatureFactory
