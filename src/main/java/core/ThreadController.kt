/*
 * Pairs an executor with a test for its thread; checkThread throws IllegalStateException naming
 * the current thread when called from elsewhere.
 */
package core

import java.util.concurrent.Executor

/** Runs work on one thread and checks that a caller is on it. */
class ThreadController(private val executor: Executor, private val isCurrent: () -> Boolean) {
    fun post(runnable: Runnable) = executor.execute(runnable)

    fun checkThread() = check(isCurrent()) { "Wrong thread: ${Thread.currentThread().name}" }
}
