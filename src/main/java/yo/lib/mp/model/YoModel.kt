/*
 * Holds the app's one location manager and gives the server URL's host and port, for example
 * "localhost:8095" for the default URL.
 */
package yo.lib.mp.model

import java.net.URI
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.server.YoServer

object YoModel {
    val locationManager = LocationManager()

    /** The host (and port) of the yoserver URL setting; page links are built on it. */
    fun getRootDomain(): String = URI(YoServer.baseUrl).authority
}
