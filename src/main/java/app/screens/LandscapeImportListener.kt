/*
 * Handles the finish event of a landscape import task and, when it succeeded, loads and selects
 * the imported landscape. Guards stop it on a missing URL, a cancelled task or a stopped fragment.
 * Otherwise it cancels the fragment's progress job, stores a new load request on the fragment,
 * selects it and posts a follow-up callback to the main thread.
 */
package app.screens

import core.Log
import importer.LandscapeImportTask
import landscapeload.LandscapeLoadRequest
import platform.PlatformServices
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.TaskEvent

internal class LandscapeImportListener(private val task: LandscapeImportTask, private val fragment: MainFragment) : EventListener<TaskEvent> {

    override fun onEvent(value: TaskEvent) {
        onImportFinished(value)
    }

    fun onImportFinished(event: TaskEvent) {
        val url = task.getLandscapeUrl()
        // A null URL is checked before cancellation, so a cancelled task that produced no URL
        // still logs an error.
        if (url == null) {
            Log.logError("landscape import error")
            return
        }

        if (task.isCancelled()) {
            return
        }
        // A stopped fragment must not start a landscape selection.
        if (fragment.isStopped) {
            return
        }
        val progressJob = fragment.getImportJob()
        // The progress job is cancelled only while it is still running.
        if (progressJob != null && progressJob.isRunning) {
            progressJob.cancel()
        }
        Log.logTagged("MainFragment", "importing landscape finished - " + url)
        val landscape = LandscapeLoadRequest(fragment.getMainController().getWindowController().getModel().getLandscapeModel().getLandscapeContext(), url)
        // The request is stored on the fragment before it is selected.
        fragment.setImportLandscape(landscape)

        landscape.isPreview = false
        fragment.getMainController().getWindowController().getLandscapeSelector().select(landscape, true)
        // The callback runs on the main thread after this handler returns.
        PlatformServices.get().getMainThread().post(ImportedLandscapeCallback(fragment, url))
    }

}
