/*
 * A task and a consumed flag; getErrorCallback routes the listener's answer back to the task.
 */
package rs.lib.mp.task

/**
 * What a task's signals and callbacks receive. On an error that the user may retry, a listener of
 * onErrorSignal that consumes the event answers later through the error callback.
 */
class TaskEvent(val task: Task) {
    var isConsumed = false
        private set

    fun consume() {
        isConsumed = true
    }

    /**
     * retry true clears the error and runs the work again; false finishes the task with the error.
     */
    fun getErrorCallback(): ErrorCallback = ErrorCallback { retry, keepProgress -> task.respondToError(retry, keepProgress) }

    fun interface ErrorCallback {
        fun respond(retry: Boolean, keepProgress: Boolean)
    }
}
