/*
 * Passes each event straight to one signal. An event carries a type string, its sender and an int
 * that defaults to 0.
 */
package village.events

import rs.lib.mp.event.Signal

/** The village's game events: listeners added to [onEvent] get every dispatched [Event] in order. */
class EventDispatcher {
    val onEvent = Signal<Event>()

    fun dispatch(event: Event) = onEvent.dispatch(event)

    /** An event of [type] sent by [target], with an int [param]. */
    class Event(val type: String, val target: Any?, val param: Int = 0)
}
