package yo.tv

import app.screens.MainFragment

/** The main screen on a television. */
class TvFragment : MainFragment() {
    /** Opens the landscape organizer. */
    fun openLandscapeOrganizer(id: String?) = getMainController().openLandscape(null, null)
}
