/*
 * A finish handler object, usable wherever a function of TaskEvent is expected, that logs one line
 * naming the scene, the loader, the outcome and the parent's state.
 */
package landscape.winter

import core.Log
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.LoadTask
import rs.lib.mp.task.TaskEvent
import scene.BaseScene

/** Logs how the scene's load by [loader] ended and whether the [parent] task is still running. */
class LoadFinishCallback(
    private val loader: LoadTask.Loader,
    private val scene: BaseScene,
    private val parent: CompositeTask,
) : (TaskEvent) -> Unit {
    override fun invoke(event: TaskEvent) {
        // Success is false after a cancel or an error.
        Log.i("${scene.javaClass.simpleName}: load by ${loader.javaClass.simpleName} finished, success=${event.task.isSuccess}, parent running=${parent.isRunning}")
    }
}
