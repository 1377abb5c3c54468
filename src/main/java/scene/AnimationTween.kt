package scene

import rs.lib.mp.pixi.DisplayObject

/**
 * Opens and closes a door wing ([setDirection]: the side it swings to). The renderer is not rebuilt,
 * so the tween keeps the wing's open or closed state as a plain setting instead of animating it.
 */
class AnimationTween {
    private var target: DisplayObject? = null
    private var direction = -1
    private var enabled = true
    var isOpen = false
        private set

    fun setTarget(value: DisplayObject) {
        target = value
    }

    fun setDirection(value: Int) {
        direction = value
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun animateOpen() {
        isOpen = true
    }

    fun animateClose() {
        isOpen = false
    }

    fun dispose() {
        target = null
    }
}
