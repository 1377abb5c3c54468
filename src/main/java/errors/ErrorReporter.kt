// Stand-in for the crash-report service, which is not rebuilt: a report is logged with its keys.
package errors

import core.Log

/** Logs a report with the keys and values gathered since the last one. */
object ErrorReporter {
    /**
     * Insertion-ordered; adding an existing key replaces its value and keeps its place.
     */
    private val values = LinkedHashMap<String, Any?>()

    fun addValue(key: String, value: Any?) = synchronized(values) { values[key] = value }

    fun addFlag(key: String, value: Boolean) = addValue(key, value)

    fun setKey(key: String, value: Any?) = addValue(key, value)

    /**
     * Clearing after logging means each report holds only what was added since the last one.
     */
    fun report(e: Throwable) = synchronized(values) {
        Log.e("report: $e $values")
        values.clear()
    }
}
