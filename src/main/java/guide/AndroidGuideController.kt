/*
 * Shows guides as dialogs over the main screen. startGuide checks and records the guide's seen
 * flag in the options, then opens the dialog through the fragment, so the fragment's popup list
 * can close it. Guide holds the key, title and text; NewLandscapesGuide builds its text from the
 * home location's cached landscapes when the dialog is shown.
 */
package guide

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import app.screens.MainFragment
import hostapp.AppHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCache

/** Shows guides over the main screen as dialogs, each once unless forced. */
class AndroidGuideController(private val fragment: MainFragment) {
    fun startGuide(guide: Guide) {
        val options = AppHost.getOptions()
        // A seen guide is skipped unless forced; a forced one still runs.
        if (!guide.forced && options.getBoolean(guide.key, false)) return
        // Marked seen before the dialog opens, so it counts as seen however the dialog is closed.
        options.edit().putBoolean(guide.key, true).apply()
        val dialog = fragment.show(AlertDialog.Builder(fragment.activity).setTitle(guide.title).setMessage(guide.text()).setPositiveButton(android.R.string.ok, null))
        // An auto-advancing guide closes itself after a while.
        if (guide.autoAdvance) Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 5000)
    }
}

/** A guide: a title and a text, seen once (under [key]) unless [forced]. */
open class Guide(val controller: AndroidGuideController, val key: String, val title: String, private val message: String = "") {
    var forced = false
    var autoAdvance = false
        private set

    fun setAutoAdvance(value: Boolean) {
        autoAdvance = value
    }

    open fun text() = message
}

/** The selected location's landscapes; with highlightNew those flagged new are marked. */
class NewLandscapesGuide(controller: AndroidGuideController) : Guide(controller, "guide_new_landscapes", "New landscapes") {
    private var highlightNew = false

    fun setHighlightNew(value: Boolean) {
        highlightNew = value
    }

    override fun text(): String {
        val info = LocationInfoCache.getOrNull(YoModel.locationManager.resolveHomeId())
        val items = info?.serverInfo?.landscapeItems.orEmpty()
        // For example, with highlightNew on, items "a" (new) and "b" give "a  (new)" and "b" on
        // two lines; with no cached info or no items the text is "No landscapes".
        return items.joinToString("\n") { it.shortId + if (highlightNew && it.isNew) "  (new)" else "" }.ifEmpty { "No landscapes" }
    }
}
