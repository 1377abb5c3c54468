/*
 * Keeps its listeners in a copy-on-write list, so dispatch walks a snapshot: listeners added
 * during a dispatch wait for the next one.
 */
package rs.lib.mp.event

import java.util.concurrent.CopyOnWriteArrayList

/** Listeners called in the order added; a once-listener is removed before it is called. */
class Signal<T> {
    /**
     * key is what remove compares: the lambda or EventListener that was passed in.
     */
    private class Entry<T>(val key: Any, val call: (T) -> Unit, val once: Boolean)

    private val entries = CopyOnWriteArrayList<Entry<T>>()

    fun add(listener: (T) -> Unit) {
        entries.add(Entry(listener, listener, false))
    }

    fun addOnce(listener: (T) -> Unit) {
        entries.add(Entry(listener, listener, true))
    }

    fun addListener(listener: EventListener<T>) {
        entries.add(Entry(listener, listener::onEvent, false))
    }

    fun remove(listener: Any) {
        entries.removeAll { it.key == listener }
    }

    fun removeAll() = entries.clear()

    fun hasListeners(): Boolean = entries.isNotEmpty()

    fun dispatch(value: T) {
        for (entry in entries) {
            // The remove fails if a nested dispatch already took the entry, so a once-listener
            // still runs only once.
            if (entry.once && !entries.remove(entry)) continue
            entry.call(value)
        }
    }
}
