package creature

import a6.ArmatureFactory
import qb.Creature
import rs.lib.mp.pixi.DisplayContainer
import scene.LandscapeView
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** A man in the landscape; his body is an armature in a child container named "body". */
class Man(landscapeView: LandscapeView) : LandscapeActor(landscapeView) {
    private val body = ManBody(Creature(DisplayContainer().also { addChild(it) }), ArmatureFactory())
    private var walking = false
    private var roaming = false
    private var inDoorway = false
    private var direction = 0

    fun getBody() = body

    fun setWalking(value: Boolean) {
        walking = value
    }

    fun setRoaming(value: Boolean) {
        roaming = value
    }

    fun setInDoorway(value: Boolean) {
        inDoorway = value
    }

    /** The way he faces, e.g. 4 = towards the viewer. */
    fun setDirection(value: Int) {
        direction = value
    }
}
