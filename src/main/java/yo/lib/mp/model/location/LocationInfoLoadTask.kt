/*
 * Resolves a LocationInfo for one request by trying the in-memory LocationInfoCache, then a
 * LocationInfoDbLoadTask, then server JSON downloads, each added as a child of this TaskGroup. Id
 * requests go cache, then disk, then download; coordinate requests go straight to the primary
 * download. When the primary "l" node names a city, the city info comes from cache, disk or a
 * second download, and a cached or stored copy is kept only if its digest matches "e_city_digest".
 * Every download path ends in onDownloadFinish, which merges the node into the cached
 * LocationInfo, links the city, flags landscape changes and applies. primaryLocationNode carries
 * the primary node between these steps and must be set before any city step runs.
 */
package yo.lib.mp.model.location

import cache.CacheBuster
import core.Log
import core.Platform
import strings.Strings
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskGroup
import url.UrlEncoder
import yo.lib.mp.model.server.YoServer
import errors.ErrorReporter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class LocationInfoLoadTask : TaskGroup {
    private var cityDownloadTask: JsonDownloadTask? = null
    var info: LocationInfo? = null
        private set
    /**
     * When true, a disk miss in onDbLoadFinish throws instead of falling back to a download.
     */
    var isLocationExpectedOnDisk = false
    val request: ServerLocationInfoRequest
    /**
     * Copied onto every JsonDownloadTask this group creates.
     */
    @JvmField
    var manual = false
    private var onPrimaryTaskFinishCalled = false // for debugging in case of error
    private var primaryDownloadTask: JsonDownloadTask? = null
    /**
     * The "l" object of the primary response; set in onPrimaryTaskSuccess and required by
     * onCityInfoLoadFinish and onDownloadFinish, which throw if it is still null.
     */
    private var primaryLocationNode: JsonObject? = null
    @JvmField
    var altitude = Double.NaN
    @JvmField
    var accuracy = Float.NaN

    constructor(id: String) : this(ServerLocationInfoRequest(id))

    constructor(request: ServerLocationInfoRequest) {
        this.request = request
        // The constructor must run on a thread that Platform's checkThread accepts.
        Platform.get().checkThread()
        name = "LocationInfoLoadTask"
        label = "Loading location details..."
    }

    /**
     * The city request inherits the background, force-update and clientItem settings of the main
     * request; a missing clientItem is only reported, and the download still proceeds.
     */
    private fun downloadCityInfo(cityId: String) {
        val cityRequest =
            ServerLocationInfoRequest(cityId)
        cityRequest.isBackground = request.isBackground
        cityRequest.isForceUpdate = request.isForceUpdate
        if (request.clientItem == null) {
            ErrorReporter.report(IllegalStateException("myRequest.clientItem missing"))
        }
        cityRequest.clientItem = request.clientItem
        val uri = createUrlRequest(cityRequest)
        val task = JsonDownloadTask(uri)
        task.manual = manual
        task.userCanRetryAfterError = userCanRetryAfterError
        task.onFinishSignal.addListener(onCityTaskFinish)
        add(task)
        cityDownloadTask = task
    }

    /**
     * Unlike the city download, this one reports through onFinishCallback rather than
     * onFinishSignal.
     */
    private fun downloadPrimary() {
        val uri = createUrlRequest(request)
        val task = JsonDownloadTask(uri)
        task.manual = manual
        task.userCanRetryAfterError = userCanRetryAfterError
        task.onFinishCallback = onPrimaryDownloadFinish
        add(task)
        primaryDownloadTask = task
    }

    /**
     * Called when the city info database load task finishes.
     */
    private fun onCityDbLoadFinish(e: TaskEvent) {
        val cityTask = e.task as LocationInfoDbLoadTask
        onCityInfoLoadFinish(cityTask.info)
    }

    /**
     * A null cityInfo means neither cache nor disk had the city, so it is downloaded. Example: the
     * node digest "a" against a stored digest "b" forces a download, while a missing node digest
     * is reported and the stored city is used as is.
     */
    private fun onCityInfoLoadFinish(cityInfo: LocationInfo?) {
        val node = checkNotNull(primaryLocationNode)
        val cityId = checkNotNull(JsonUtil.getString(node, "city"))
        if (cityInfo == null) {
            downloadCityInfo(cityId)
            return
        }

        val cityDigest = JsonUtil.getString(node, "e_city_digest")
        if (cityDigest != null) {
            if (cityInfo.serverInfo.digest != cityDigest) {
                downloadCityInfo(cityId)
                return
            }
        } else {
            ErrorReporter
                .addValue("request", request.toString())
            ErrorReporter.report(IllegalStateException("LocationInfoLoadTask.onPrimaryTaskSuccess(), city digest missing"))
        }

        onDownloadFinish(cityInfo)
    }

    /**
     * A failed primary download returns without further action. A null json is first reported,
     * then rejected by the JsonObject test below, so it ends in errorFinish.
     */
    private val onPrimaryDownloadFinish: Task.FinishCallback = object : Task.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            val task = event.task as JsonDownloadTask
            onPrimaryTaskFinishCalled = true
            if (!task.isSuccess) {
                return
            }
            if (task.json == null) {
                val e = IllegalStateException("task.getJson() is null, though task is success")
                ErrorReporter.addFlag("task.isCancelled()", task.isCancelled)
                ErrorReporter.addValue("task.getUri()", task.url)
                ErrorReporter.report(e)
            }
            val json = task.json
            if (json !is JsonObject) {
                errorFinish(
                    RsError(
                        "error",
                        Strings.get("Error"),
                        "Not a json object"
                    )
                )
                return
            }
            onPrimaryTaskSuccess(task, json)
        }
    }

    /**
     * Rejects a node without a valid id by throwing. With no "city" field the location is finished
     * with no city; otherwise the city is looked up in the cache, then on disk.
     */
    private fun onPrimaryTaskSuccess(task: JsonDownloadTask, json: JsonObject?) {
        if (json == null) {
            error("json is null")
        }
        val locationNode = JsonUtil.getObject(json, "l")
        if (LocationId.normalizeIdOrNull(JsonUtil.getString(locationNode, "id")) == null) {
            ErrorReporter.addValue("url", task.url)
            throw IllegalStateException(
            """
                    id is null
                    locationNode...
                    ${JsonUtil.dump(locationNode)}, json...
                    $json
                    """.trimIndent())
        }
        primaryLocationNode = locationNode
        val cityId = JsonUtil.getString(locationNode, "city")
        if (cityId == null) {
            onDownloadFinish(null)
            return
        }
        val cityInfo = LocationInfoCache.getOrNull(cityId)
        if (cityInfo != null) {
            onCityInfoLoadFinish(cityInfo)
            return
        }
        val dbTask: Task = LocationInfoDbLoadTask(cityId)
        dbTask.onFinishSignal.add(this::onCityDbLoadFinish)
        add(dbTask)
    }

    /**
     * A district found on disk must already carry a city whose digest equals its recorded
     * cityDigest; check() throws otherwise. A disk hit ends here with no download.
     */
    private fun onDbLoadFinish(event: TaskEvent) {
        val task = event.task as LocationInfoDbLoadTask
        val info = task.info
        this.info = info
        if (info != null) {
            if (info.serverInfo.isDistrict) {
                val cityInfo = checkNotNull(info.cityInfo)
                check(info.serverInfo.cityDigest == cityInfo.serverInfo.digest)
            }
            return
        }
        if (isLocationExpectedOnDisk) {
            ErrorReporter.addValue("locationId", request.id)
            throw IllegalStateException("LocationInfo not found, but expected on disk")
        }
        downloadPrimary()
    }

    /**
     * Shared end of every download path; cityInfo is null when the primary node has no city.
     */
    private fun onDownloadFinish(cityInfo: LocationInfo?) {
        val locationNode = primaryLocationNode
        if (locationNode == null) {
            throw IllegalStateException("primaryLocationNode is null, request=$request, onPrimaryTaskFinishCalled=$onPrimaryTaskFinishCalled, primaryTask.isSuccess()=${primaryDownloadTask?.isSuccess ?: "null"}")
        }

        val id = LocationId.normalizeIdOrNull(JsonUtil.getString(locationNode, "id"))
        if (id == null) {
            ErrorReporter.addValue("request", request.toString())
            ErrorReporter.addValue("node", JsonUtil.dump(primaryLocationNode))
            ErrorReporter.report(IllegalStateException("LocationInfoLoadTask.doFinish(), node.id is null"))
            return
        }
        var landscapeItems: Array<ServerLocationInfo.LandscapeItem>? = null
        // An existing cache entry is updated in place, so other holders of it see the new server
        // data.
        var info: LocationInfo? = LocationInfoCache.getOrNull(id)
        if (info != null) {
            // The old landscape items are captured before readServerNode replaces them, so
            // checkLandscapeUpdates can compare old against new.
            landscapeItems = info.serverInfo.landscapeItems
            info.serverInfo.readServerNode(primaryLocationNode)
        } else {
            val serverInfo = ServerLocationInfo(primaryLocationNode)
            info = LocationInfo(serverInfo)
            LocationInfoCache.put(info)
        }

        info.cityInfo = cityInfo
        this.info = info

        // The landscape selection moves from the district to its city
        if (cityInfo != null) {
            val landscapeId = info.landscapeId
            // The move happens only when the city has no selection yet. Example: district "x" with
            // the city unset leaves the city with "x" and the district with null; if the city
            // already has one, both keep theirs.
            if (landscapeId != null && cityInfo.landscapeId == null) {
                cityInfo.landscapeId = landscapeId
                info.landscapeId = null
            }
        }
        checkLandscapeUpdates(info, landscapeItems)
        // The entry is applied before the cache as a whole.
        info.apply()
        LocationInfoCache.apply()
    }

    /**
     * Cancelling the city download cancels the whole group, while a plain failure just returns.
     */
    private val onCityTaskFinish = object : EventListener<TaskEvent> {
        override fun onEvent(value: TaskEvent) {
            val task = value.task as JsonDownloadTask
            Log.i("LocationInfoLoadTask.onCityTaskFinish(), success=" + task.isSuccess + ", json...\n" + task.json)
            if (task.isCancelled) {
                if (!isCancelled) {
                    cancel()
                }
                return
            }
            if (!task.isSuccess) {
                return
            }
            val locationNode = task.json?.jsonObject
            onCityTaskSuccess(locationNode)
        }
    }

    private fun onCityTaskSuccess(locationNode: JsonObject?) {
        val cityNode = JsonUtil.getObject(locationNode, "l")
        if (locationNode == null) {
           throw IllegalStateException(
           """
                    locationNode is null, myCityTask.url=${cityDownloadTask?.url}, json...
                    $locationNode
                    """.trimIndent())
        }
        // A cached city is refreshed in place and its delta is marked with all set, so the whole
        // record counts as changed; otherwise a new entry is created and cached.
        var info: LocationInfo? = LocationInfoCache.getOrNull(LocationId.normalizeIdOrNull(JsonUtil.getString(cityNode, "id")))
        if (info != null) {
            info.serverInfo.readServerNode(cityNode)
            info.requestDelta().all = true
        } else {
            val serverInfo = ServerLocationInfo(cityNode)
            info = LocationInfo(serverInfo)
            LocationInfoCache.put(info)
        }
        onDownloadFinish(info)
    }

    /**
     * Coordinates take precedence over an id. A cache hit returns without adding any child task,
     * so info is already set.
     */
    override fun doInit() {
        if (request.haveCoordinates()) {
            downloadPrimary()
            return
        }
        val id = request.requireId()
        info = LocationInfoCache.getOrNull(id)
        val info = info
        if (info != null) {
            // A cached district must already have its city linked; checkNotNull throws otherwise.
            if (info.serverInfo.isDistrict) {
                checkNotNull(info.cityInfo)
            }
            return
        }
        val dbTask: Task = LocationInfoDbLoadTask(id)
        dbTask.onFinishSignal.add(this::onDbLoadFinish)
        add(dbTask)
    }

    /**
     * Does nothing unless both old and new item arrays exist. Items are matched with List.indexOf,
     * that is by equals. Example: an old item at version 3 and a new one at version 4 is flagged
     * for reload and added to the delta. Items missing from the new list are not reported.
     */
    private fun checkLandscapeUpdates(info: LocationInfo, oldItems: Array<ServerLocationInfo.LandscapeItem>?) {
        val newItems = info.serverInfo.landscapeItems
        if (newItems == null || oldItems == null) {
            return
        }
        val delta = info.requestDelta()
        val oldItemList = listOf(*oldItems)
        for (item in newItems) {
            val index = oldItemList.indexOf(item)
            if (index == -1) {
                // An item with no old match is marked new and is always added to the delta.
                item.isNew = true
                delta.landscapeItems.add(item)
                Log.i("LocationInfoLoadTask.checkLandscapeUpdates(), new landscape found " + item.shortId)
                continue
            }
            val oldItem = oldItems[index]
            // Cleared for every matched item, so a flag left from an earlier run does not linger.
            item.isReloadRequired = false
            if (oldItem.version < item.version) {
                item.isReloadRequired = true
                delta.landscapeItems.add(item)
            }
        }
    }

    companion object {
        /**
         * The id takes precedence over coordinates. A background request with an id and no client
         * item yields the base URL, then "&id=", the encoded id, "&background",
         * "&output=json&format=2" and the client id postfix.
         */
        private fun createUrlRequest(request: ServerLocationInfoRequest): String {
            val result = YoServer.formatBaseUrlForWorldRequest()
            // Server versions below 2 also get "&detail=full".
            if (YoServer.version < 2) {
                result.append("&detail=full")
            }
            val id = request.id
            if (id != null) {
                val encoded = UrlEncoder.encode(id)
                result.append("&id=").append(encoded)
            } else {
                if (request.haveCoordinates()) {
                    result.append("&lat=").append(LocationManager.formatLatitudeOrNull(request.latitude))
                    result.append("&lon=").append(LocationManager.formatLongitudeOrNull(request.longitude))
                } else {
                    Log.w("poor ServerLocationInfoRequest")
                }
            }
            if (request.isBackground) {
                result.append("&background")
            }
            if (request.isForceUpdate) {
                // A fresh CacheBuster token is added on each forced update.
                val cacheBustToken = CacheBuster.token()
                result.append("&no_cache=").append(cacheBustToken)
            }
            val clientItem = request.clientItem
            if (clientItem != null) {
                result.append("&citem=" + clientItem)
            }
            result.append("&output=json&format=2")
            result.append(YoServer.formatClientIdPostfix())
            return result.toString()
        }
    }
}
