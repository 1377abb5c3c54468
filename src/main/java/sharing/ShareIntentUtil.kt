/*
 * Shares files kept in a folder of the app cache. getFileUri turns a file's path, relative to that
 * folder, into a content uri, and createShareIntent sends that uri as a zip with read permission
 * granted. SharedFileProvider maps the uri path back into the same folder to open the file. Both
 * sides call dir, which creates the folder when it is missing.
 */
package sharing

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** Share intents for the app's shared files, which [SharedFileProvider] serves. */
object ShareIntentUtil {
    fun dir(context: Context) = File(context.cacheDir, "shared").apply { mkdirs() }

    /** The content uri under [authority] of a file in the shared folder. */
    fun getFileUri(context: Context, file: File, authority: String): Uri =
        Uri.Builder().scheme("content").authority(authority).path(file.relativeTo(dir(context)).path).build()

    fun createShareIntent(uri: Uri): Intent = Intent(Intent.ACTION_SEND).setType("application/zip")
        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/** Serves the shared folder's files, read-only, to the apps a share grants them to. */
class SharedFileProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * The caller's mode is ignored and the file is always opened read-only; a uri without a path
     * throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(ShareIntentUtil.dir(context!!), uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "application/zip"

    /**
     * Queries, inserts, deletes and updates do nothing and return null or 0.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
