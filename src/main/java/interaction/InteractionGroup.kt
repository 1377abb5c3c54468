/*
 * Routes the pointer events of one display object to one listener, through a single handler that
 * stays registered until detach.
 */
package interaction

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PointerEvent

/** Binds one listener to the pointer events of one display object until detached. */
class InteractionGroup {
    interface Listener {
        fun onEvent(e: PointerEvent)
    }

    private var target: DisplayObject? = null
    private var listener: Listener? = null
    /**
     * One stable function object, so remove finds the entry that add made; it reads listener at
     * call time.
     */
    private val handler: (PointerEvent) -> Unit = { listener?.onEvent(it) }

    fun attach(target: DisplayObject, listener: Listener) {
        this.target = target
        this.listener = listener
        target.onPointerEvent.add(handler)
    }

    fun detach() {
        target?.onPointerEvent?.remove(handler)
        target = null
        listener = null
    }

    fun isAttached() = target != null
}
