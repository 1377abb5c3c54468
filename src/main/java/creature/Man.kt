/*
 * Makes a landscape actor that owns a body armature. The body wraps a fresh container added as the
 * man's child, built with a new factory. The walking, roaming, doorway and direction setters have
 * empty bodies, so the values they are given are neither stored nor read.
 */
package creature

import a6.ArmatureFactory
import qb.Creature
import rs.lib.mp.pixi.DisplayContainer
import scene.LandscapeView
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/**
 * A man in the landscape; his body is an armature in a child container named "body". The renderer
 * is not rebuilt, so how he walks and faces changes nothing that is shown.
 */
class Man(landscapeView: LandscapeView) : LandscapeActor(landscapeView) {
    private val body = ManBody(Creature(DisplayContainer().also { addChild(it) }), ArmatureFactory())

    fun getBody() = body

    fun setWalking(value: Boolean) {}

    fun setRoaming(value: Boolean) {}

    fun setInDoorway(value: Boolean) {}

    /** The way he faces, e.g. 4 = towards the viewer. */
    fun setDirection(value: Int) {}
}
