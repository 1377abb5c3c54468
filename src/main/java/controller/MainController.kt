/*
 * Ties the main screen to the main thread, its guide controller and its window. openLandscape
 * lists the stored landscapes in a dialog; choosing one builds a non-preview load request and
 * passes it to the window's selector with save on, which also stores the choice.
 */
package controller

import android.app.AlertDialog
import android.widget.ArrayAdapter
import android.widget.ListView
import app.screens.MainFragment
import core.Threads
import guide.AndroidGuideController
import landscapeload.LandscapeLoadRequest
import storage.LandscapeStorage

/** The main screen's controller: its thread, guides, window and landscape organizer. */
class MainController(private val fragment: MainFragment) {
    /**
     * Uses the application context, so the window does not hold the activity; each selection
     * refreshes the fragment's screen.
     */
    private val window = WindowController(fragment.activity.applicationContext, fragment::updateScreen)
    private val guideController = AndroidGuideController(fragment)

    fun getThreadController() = Threads.main()

    fun getGuideController() = guideController

    fun getWindowController() = window

    /**
     * Opens the landscape organizer: the stored landscapes and [url], scrolled to the options'
     * "extra_scroll_to_landscape" (to the middle with "extra_scroll_to_middle"). Choosing one
     * selects it.
     */
    fun openLandscape(url: String?, options: Map<String, Any>?) {
        val activity = fragment.activity
        // A url that is not stored yet is added at the end, so it appears once and last.
        val urls = LandscapeStorage.ids().map(LandscapeStorage::url).toMutableList()
        if (url != null && url !in urls) urls += url
        val list = ListView(activity)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, urls)
        val dialog = fragment.show(AlertDialog.Builder(activity).setTitle("Landscapes").setView(list))
        list.setOnItemClickListener { _, _, i, _ ->
            val request = LandscapeLoadRequest(window.getModel().getLandscapeModel().getLandscapeContext(), urls[i])
            // Not a preview, so select() with save true stores it as the user's choice.
            request.isPreview = false
            window.getLandscapeSelector().select(request, true)
            dialog.dismiss()
        }
        // A missing option gives indexOf(null), which is -1 because the list holds no null, so no
        // scroll happens.
        val scroll = urls.indexOf(options?.get("extra_scroll_to_landscape"))
        // Posted so the list has been laid out and has a height; with the middle option an
        // 800-pixel list puts the item 400 pixels from the top. A found index means options is not
        // null.
        if (scroll >= 0) list.post { list.setSelectionFromTop(scroll, if (options!!["extra_scroll_to_middle"] == true) list.height / 2 else 0) }
    }
}
