/*
 * Tracks whether a wing is open: animateOpen and animateClose set isOpen, which starts false,
 * while the other calls accept their values and store nothing.
 */
package scene

import rs.lib.mp.pixi.DisplayObject

/**
 * Opens and closes a door wing ([setDirection]: the side it swings to). The renderer is not rebuilt,
 * so the tween keeps the wing's open or closed state as a plain setting instead of animating it;
 * target, direction and enabling change nothing that is shown.
 */
class AnimationTween {
    var isOpen = false
        private set

    fun setTarget(value: DisplayObject) {}

    fun setDirection(value: Int) {}

    fun setEnabled(value: Boolean) {}

    fun animateOpen() {
        isOpen = true
    }

    fun animateClose() {
        isOpen = false
    }

    fun dispose() {}
}
