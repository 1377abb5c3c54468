package yo.tv

import app.screens.MainFragment
import storage.LandscapeStorage

/** The main screen on a television. */
class TvFragment : MainFragment() {
    /** Opens the landscape organizer, scrolled to the stored landscape [id] when given. */
    fun openLandscapeOrganizer(id: String?) = getMainController().openLandscape(null, id?.let { mapOf("extra_scroll_to_landscape" to LandscapeStorage.url(it)) })
}
