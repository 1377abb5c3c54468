/*
 * Shows a short toast naming the import by the text after its URL's last slash, or the whole URL
 * if it has none.
 */
package app.screens

import android.widget.Toast

/** Tells the user that the imported landscape now shows. */
internal class ImportedLandscapeCallback(private val fragment: MainFragment, private val url: String) : Runnable {
    override fun run() {
        Toast.makeText(fragment.activity, "Landscape imported: " + url.substringAfterLast('/'), Toast.LENGTH_SHORT).show()
    }
}
