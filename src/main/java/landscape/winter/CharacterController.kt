package landscape.winter

import geometry.Point2d
import math.MathUtil

class CharacterController {
    private inner class TurnAction(val ids: Array<String>, val point: Point2d) : () -> Unit{
        override fun invoke() {
            // Velocity is reset only for this animation's turn id. An empty ids array throws here.
            if (ids[0] == animation + "/turn") {
                velocity.values[0] = speed * MathUtil.cos(heading) / baseSpeed
                if (animation == "walk") velocity.values[0] *= turnScale
            }
            applyTurn(point)
        }
    }

}
