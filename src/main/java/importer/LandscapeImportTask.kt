/*
 * Imports a picked landscape on the background thread. The copy is named after the uri's last path
 * segment and streamed into landscape storage, and the stored url is recorded; a failure or a
 * cancel leaves no file behind.
 */
package importer

import android.net.Uri
import core.Threads
import hostapp.AppHost
import rs.lib.mp.RsError
import rs.lib.mp.task.ThreadTask
import storage.LandscapeStorage

/** Copies a landscape file (a content or file uri) into landscape storage, on the background thread. */
class LandscapeImportTask(private val uri: Uri) : ThreadTask(Threads.background()) {
    private var url: String? = null

    /** The stored landscape's url once the copy is complete, else null. */
    fun getLandscapeUrl() = url

    override fun doRun() {
        // Keeps only the text after the last slash, since a decoded segment such as "docs/a.zip"
        // still holds one and gives "a.zip".
        val id = uri.lastPathSegment?.substringAfterLast('/') ?: return errorFinish(RsError("importError", "no file name in $uri"))
        val file = LandscapeStorage.file(id)
        try {
            AppHost.getContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            // A copy that completes after a cancel is deleted, and url stays null.
            if (isCancelled) file.delete() else url = LandscapeStorage.url(id)
        } catch (e: Exception) {
            // Removes any partly written file before the error is reported.
            file.delete()
            errorFinish(RsError("importError", e.toString()))
        }
    }
}
