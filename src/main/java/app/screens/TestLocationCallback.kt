/*
 * Logs one line with the resolved home id and its cached info, which reads "null" when nothing is
 * cached.
 */
package app.screens

import core.Log
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCache

/** Logs the home location and its cached info as they stand. */
internal class TestLocationCallback : Runnable {
    override fun run() {
        val id = YoModel.locationManager.resolveHomeId()
        Log.log("test location: home=$id, info=${LocationInfoCache.getOrNull(id)}")
    }
}
