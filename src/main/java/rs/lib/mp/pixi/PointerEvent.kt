package rs.lib.mp.pixi

/** A pointer (touch or mouse) event on a display object; see [DisplayObject.dispatchPointerEvent]. */
class PointerEvent
