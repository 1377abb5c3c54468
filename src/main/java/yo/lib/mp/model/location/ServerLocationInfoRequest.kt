/*
 * Describes one server request. The id is normalized at construction, and NaN marks unset
 * coordinates, so haveCoordinates needs both to be set and requireId throws for a request by
 * coordinates only.
 */
package yo.lib.mp.model.location

/** What to ask the server for: a location by id, or else by coordinates. */
class ServerLocationInfoRequest(id: String?) {
    val id: String? = LocationId.normalizeIdOrNull(id)
    var latitude = Double.NaN
    var longitude = Double.NaN
    var clientItem: String? = null
    var isBackground = false
    var isForceUpdate = false

    fun haveCoordinates(): Boolean = !latitude.isNaN() && !longitude.isNaN()

    fun requireId(): String = id ?: throw IllegalStateException("request has no id")

    override fun toString(): String = "ServerLocationInfoRequest(id=$id, latitude=$latitude, longitude=$longitude, clientItem=$clientItem)"
}
