/*
 * Archives a stored landscape folder for sharing. The target zip file is fixed when the task is
 * built. doRun, on the background thread, writes every file under the folder as an entry, and an
 * IOException ends the task with an "archiveError" error.
 */
package archive

import core.Threads
import hostapp.AppHost
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import rs.lib.mp.RsError
import rs.lib.mp.task.ThreadTask
import sharing.ShareIntentUtil
import storage.LandscapeStorage
import yo.lib.mp.model.landscape.LandscapeInfo

/** Zips a landscape folder into the shared files (as <id>.zip), on the background thread. */
class LandscapeArchiveTask(private val info: LandscapeInfo) : ThreadTask(Threads.background()) {
    /**
     * Public, so whoever started the task can find the archive after it finishes.
     */
    val zipFile = File(ShareIntentUtil.dir(AppHost.getContext()), info.id + ".zip")

    override fun doRun() {
        val dir = LandscapeStorage.file(info.id)
        try {
            ZipOutputStream(zipFile.outputStream()).use { zip ->
                for (file in dir.walk().filter { it.isFile }) {
                    // Entry names are relative to the folder, e.g. <folder>/a/b.png becomes
                    // "a/b.png"; folders get no entries of their own.
                    zip.putNextEntry(ZipEntry(file.relativeTo(dir).path))
                    file.inputStream().use { it.copyTo(zip) }
                }
            }
        } catch (e: IOException) {
            // The error carries the exception's text.
            errorFinish(RsError("archiveError", e.toString()))
        }
    }
}
