/*
 * Holds a character's motion state and a turn action that, when its first id names the current
 * animation's turn, recomputes horizontal velocity from speed and heading.
 */
package landscape.winter

import geometry.Point2d
import math.MathUtil

class CharacterController {
    private var animation = "walk"
    private val velocity = Point2d()
    private var speed = 0f
    private var heading = 0f
    private var baseSpeed = 1f
    private var turnScale = 1f

    private fun applyTurn(point: Point2d) {
    }

    private inner class TurnAction(val ids: Array<String>, val point: Point2d) : () -> Unit{
        override fun invoke() {
            if (ids[0] == animation + "/turn") {
                velocity.values[0] = speed * MathUtil.cos(heading) / baseSpeed
                // Walking turns also apply turnScale: speed 2, heading 0, baseSpeed 1 and
                // turnScale 0.5 give x velocity 1.
                if (animation == "walk") velocity.values[0] *= turnScale
            }
            applyTurn(point)
        }
    }

}
