/*
 * Runs the loader's load in doRun, then finishes as a plain task.
 */
package rs.lib.mp.task

/** A task that runs its loader's load. */
class LoadTask(val loader: Loader) : Task() {
    fun interface Loader {
        fun load()
    }

    override fun doRun() = loader.load()
}
