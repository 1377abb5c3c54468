/*
 * Carries the context and the landscape url; isPreview starts true until it is cleared.
 */
package landscapeload

import android.content.Context

/** A landscape to show in the window, by url; a preview is not kept as the user's choice. */
class LandscapeLoadRequest(val context: Context, val url: String) {
    var isPreview = true
}
