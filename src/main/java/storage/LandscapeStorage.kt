/*
 * Maps landscape ids to paths under a landscapes folder in the app's files; root calls mkdirs on
 * every access.
 */
package storage

import hostapp.AppHost
import java.io.File

/** The landscapes on this device, one file or folder each under the app's files, named by its id. */
object LandscapeStorage {
    private val root: File get() = File(AppHost.getContext().filesDir, "landscapes").apply { mkdirs() }

    /** Files kept by landscape loading for reuse; the debug menu empties it. */
    val cacheDir: File get() = File(AppHost.getContext().cacheDir, "landscapes")

    fun file(id: String) = File(root, id)

    fun isDirectory(id: String) = file(id).isDirectory

    fun url(id: String) = "file://" + file(id).path

    fun ids(): List<String> = root.list()!!.sorted()
}
