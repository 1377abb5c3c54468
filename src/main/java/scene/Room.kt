/*
 * Ties a room to its view and owns its day/night context.
 */
package scene

import rs.lib.mp.event.Signal

/** A room of a landscape: its view and the context (day or night) its elements follow. */
class Room(private val landscapeView: LandscapeView) {
    val context = RoomContext()

    fun getLandscapeView() = landscapeView
}

class RoomContext {
    /** Dispatched with this context when it changes. */
    val onChange = Signal<RoomContext>()
    var isNight = false
        set(value) {
            // Setting the same value again dispatches nothing, so listeners hear only real
            // changes.
            if (field == value) return
            field = value
            onChange.dispatch(this)
        }
}
