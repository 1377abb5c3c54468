/*
 * Builds a plain-text send intent for a landscape. The subject is the app's label and the text is
 * a landscape page link made from the root domain and the landscape's id.
 */
package app.screens

import android.content.Context
import android.content.Intent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

/** A landscape that is not a folder is shared as its page link. */
object LandscapeShareIntents {
    fun forLandscape(context: Context, info: LandscapeInfo): Intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, context.applicationInfo.loadLabel(context.packageManager))
        .putExtra(Intent.EXTRA_TEXT, "http://landscape.${YoModel.getRootDomain()}/l/${info.id}")
}
