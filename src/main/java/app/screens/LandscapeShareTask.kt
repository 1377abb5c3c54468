/*
 * Builds a share Intent for a landscape as a composite task. A first child task checks whether the
 * landscape is stored as a directory. If it is not, the intent is built from the landscape info.
 * If it is, a second child archives the directory and the intent shares the resulting zip file.
 * shareIntent stays null until one of these paths has run.
 */
package app.screens

import android.content.Intent
import archive.LandscapeArchiveTask
import core.AppContext
import core.Log
import java.io.File
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ResultTask
import rs.lib.mp.task.TaskEvent
import sharing.ShareIntentUtil
import storage.LandscapeStorage
import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeShareTask(val landscapeInfo: LandscapeInfo) : CompositeTask() {
    /**
     * Null until the directory check finishes and one branch builds the intent, and only this
     * class can set it.
     */
    var shareIntent: Intent? = null
        private set

    override fun doInit() {
        // Only the directory check is added at init, and the archive task is added later from its
        // finish listener.
        val task = createDirCheckTask()
        task.onFinishSignal.add {
            onDirectoryCheck(task.getResult())
        }
        add(task)
    }

    private fun createDirCheckTask() : ResultTask<Boolean> {
        return object : ResultTask<Boolean>() {
            /**
             * Defaults to false, so if doRun never runs the landscape is handled as a
             * non-directory.
             */
            private var result = false

            override fun doRun() {
                result = LandscapeStorage.isDirectory(landscapeInfo.id)
            }

            override fun getResult(): Boolean = result

            fun setResult(value: Boolean) {
                result = value
            }
        }
    }

    private fun buildLandscapeIntent() {
        shareIntent = LandscapeShareIntents.forLandscape(AppContext.getContext(), landscapeInfo)
    }

    private fun onDirectoryCheck(isDir: Boolean) {
        Log.logTagged("AuthorLandscape", "sharing landscape type isDir=" + isDir)
        // For example, isDir=false builds the intent straight away and returns, while isDir=true
        // goes on to archive the directory.
        if (!isDir) {
            buildLandscapeIntent()
            return
        }
        val dirTask = LandscapeArchiveTask(landscapeInfo)
        dirTask.onFinishSignal.add(DirectoryReadyListener(dirTask, this))
        // Adding the archive task to this composite makes it part of the same run.
        add(dirTask)
    }

    private class DirectoryReadyListener(val dirTask: LandscapeArchiveTask, val shareTask: LandscapeShareTask) : (TaskEvent) -> Unit {
        /**
         * The event is not inspected, so the file intent is built from zipFile whenever the
         * archive task signals finish.
         */
        override fun invoke(event: TaskEvent) {
            shareTask.buildFileIntent(dirTask.zipFile)
        }
    }

    private fun buildFileIntent(file: File) {
        // The zip file is turned into a content URI under the "yo.app.fileprovider" authority
        // before it is shared.
        val uri = ShareIntentUtil.getFileUri(AppContext.getContext(), file, "yo.app.fileprovider")
        shareIntent = ShareIntentUtil.createShareIntent(uri)
    }
}
