/*
 * Loads location-manager state from the options database on a background thread and then rebuilds
 * the location info cache on the main thread. doInit marks the cache as loading and adds a
 * DbLoadTask; when that child finishes, onDbLoadFinish clears the manager and the cache, fills the
 * cache from stored infos or from built-in demo entries (ALL only), passes the stored properties
 * JSON to the repository, and under HOME adds a LocationInfoLoadTask for the home location.
 * doFinish then ensures the Oxford entry exists, ends the loading state and, if the manager is
 * started, applies a full delta. infoLoadPolicy must be set before the task starts, because doInit
 * copies it into the child.
 */
package yo.lib.mp.model.location

import core.Log
import core.Threads
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import report.CrashReporter
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadTask
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * When LocationManagerLoadTask is finished, it always sets LocationManager
 * loadTask property to null.
 *
 * InfoLoad policy - we load either home info only or all infos into the cache.
 */

class LocationManagerLoadTask(val locationManager: LocationManager) : CompositeTask() {
  /**
   * Read in doInit and again in onDbLoadFinish; a change after doInit no longer reaches the
   * DbLoadTask already created.
   */
  var infoLoadPolicy = InfoLoadPolicy.ALL

  override fun doInit() {
    // Stays true until doFinish, so the cache reports loading for the whole database read and any
    // home info load.
    LocationInfoCache.setLoading(true)
    val task = DbLoadTask()
    task.infoLoadPolicy = infoLoadPolicy
    task.setOnFinishCallbackFun({ onDbLoadFinish(it) })
    add(task)
  }

  /**
   * Adds the built-in demo locations to the cache and to recents.
   */
  private fun addDefaultLocations() {
    // Ids are collected in array order, so the recents list keeps the order of the embedded
    // entries.
    val recents = ArrayList<String>()
    // The cast assumes the embedded object has a "location" array; each element carries a demo
    // flag and a server block that LocationInfo.readJson consumes.
    val array = JsonUtil.getArray(
      JsonUtil.parse("{\n\t\t\"location\" :[\n\t\t{\n         \"landscape\": \"com.yowindow.town\",\n\t\t  \"demo\": \"true\",\n         \"server\": {\n             \"id\": \"gn:3067696\",\n             \"name\": \"Prague\",\n             \"path\": \"3077311/3067695/3067696\",\n             \"latitude\": \"50.09\",\n             \"longitude\": \"14.42\",\n             \"e_time_zone\": \"2:00\",\n             \"season_map\": \"02.15:naked/03.15:spring/06.01:summer/10.01:autumn/11.01:naked/11.28:winter\",\n             \"icao_id\": \"LKKB\",\n             \"e_digest\": \"83f6a0282de2f43a30f4ee021e6f99ba_2:00\"\n            }\n        },\n        {\n\t\t     \"demo\": \"true\",\n            \"server\": {\n\"icao_distance\": \"1.82548\",\n\"id\": \"5128581\",\n\"latitude\": \"40.71\",\n\"longitude\": \"-74.01\",\n\"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n\"p\": \"8175133\",\n\"e_digest\": \"ca0242db9123aef4dc2bb5e3f405fb13_-5:00\",\n\"elevation\": \"57\",\n\"e_time_zone\": \"-5:00\",\n\"path\": \"6252001/5128638/5128581\",\n\"landscapes\": {\n\"l\": [\n{\n\"id\": \"640\",\n\"name\": \"Empire State Building\",\n\"v\": \"9\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"id\": \"150\",\n\"name\": \"Liberty Statue\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"id\": \"203\",\n\"name\": \"Lower Manhattan\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"geoname_id\": \"5128581\",\n\"name\": \"New York skyline\",\n\"id\": \"204\"\n},\n{\n\"id\": \"210\",\n\"name\": \"Brooklyn Bridge\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"id\": \"147\",\n\"name\": \"Chrysler Building\",\n\"geoname_id\": \"5128581\"\n}\n]\n},\n\"country_name\": \"United States\",\n\"icao_name\": \"MANHATTAN/DWNTWN\",\n\"name\": \"New York\",\n\"icao_id\": \"KJRB\"\n}\n\t\t  },\n         {\n             \"landscape\": \"com.yowindow.valley\",\n\t\t      \"demo\": \"true\",\n             \"server\": {\n                 \"id\": \"gn:2775220\",\n                 \"name\": \"Innsbruck\",\n                 \"path\": \"2782113/2763586/2775220\",\n                 \"latitude\": \"47.26\",\n                 \"longitude\": \"11.39\",\n                 \"e_time_zone\": \"2:00\",\n                 \"season_map\": \"03.01:naked/03.21:spring/06.21:summer/09.23:autumn/12.01:naked/12.22:winter\",\n                 \"icao_id\": \"LOWI\",\n                 \"e_digest\": \"6c404058d1c87b2fcb325bec9fc4251a_2:00\",\n                 \"currentProviderId\": \"metar\",\n                 \"forecastProviderId\": \"yrno\"\n             }\n         },\n\n\n        {\n            \"landscape\": \"com.yowindow.oriental\",\n\t\t     \"demo\": \"true\",\n\t\t    \"server\": {\n                \"id\": \"gn:1850147\",\n                \"name\": \"Tokyo\",\n                \"path\": \"1861060/1850144/1850147\",\n                \"latitude\": \"35.61\",\n                \"longitude\": \"139.58\",\n                \"e_time_zone\": \"9:00\",\n                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n                \"icao\": \"RJTT\",\n                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n            }\n        },\n        {\n            \"landscape\": \"com.yowindow.seaside\",\n\t\t     \"demo\": \"true\",\n\t\t    \"server\": {\n                \"id\": \"gn:5368361\",\n                \"name\": \"Los Angeles\",\n                \"path\": \"6252001/5332921/5368361\",\n                \"latitude\": \"34.05\",\n                \"longitude\": \"-118.24\",\n                \"e_time_zone\": \"-8:00\",\n                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n                \"icao\": \"KCQT\",\n                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n            }\n        },\n        {\n  \"demo\": \"true\",\n  \"server\": {\n    \"id\": \"2643743\",\n    \"name\": \"London\",\n    \"path\": \"2635167/6269131/2643743\",\n    \"latitude\": \"51.51\",\n    \"longitude\": \"-0.13\",\n    \"p\": \"7556900\",\n    \"elevation\": \"25\",\n    \"country_name\": \"United Kingdom\",\n    \"e_digest\": \"9663e929e368fb4f64e43460267de3b1_01:00\",\n    \"e_time_zone\": \"01:00\",\n    \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n    \"feature_code\": \"PPLC\",\n    \"icao_id\": \"EGRB\",\n    \"landscapes\": {\n        \"l\": [\n        {\n            \"id\": \"1717\",\n                \"v\": \"2\",\n            \"name\": \"Shard and Bridge Tower\",\n            \"geoname_id\": \"2643743\"\n        },\n        {\n            \"id\": \"558\",\n                \"geoname_id\": \"2643743\",\n            \"v\": \"3\",\n            \"name\": \"Parliament\"\n        },\n        {\n            \"name\": \"Saint Paul Cathedral\",\n                \"v\": \"3\",\n            \"geoname_id\": \"2643743\",\n            \"id\": \"504\"\n        },\n        {\n            \"geoname_id\": \"2643743\",\n                \"v\": \"2\",\n            \"name\": \"Ayuntamiento\",\n            \"id\": \"1852\"\n        },\n        {\n            \"id\": \"506\",\n                \"geoname_id\": \"2643743\",\n            \"name\": \"Tower Bridge\",\n            \"v\": \"3\"\n        },\n        {\n            \"id\": \"505\",\n                \"geoname_id\": \"2643743\",\n            \"v\": \"2\",\n            \"name\": \"Tower\"\n        },\n        {\n            \"v\": \"2\",\n                \"name\": \"London skyline\",\n            \"geoname_id\": \"2643743\",\n            \"id\": \"502\"\n        },\n        {\n            \"geoname_id\": \"2643743\",\n                \"name\": \"Buckingham Palace\",\n            \"v\": \"2\",\n            \"id\": \"501\"\n        },\n        {\n            \"id\": \"1851\",\n                \"name\": \"North Bank\",\n            \"v\": \"2\",\n            \"geoname_id\": \"2643743\"\n        },\n        {\n            \"name\": \"The Shard 2\",\n                \"geoname_id\": \"2643743\",\n            \"id\": \"2223\"\n        }\n]\n    }\n    }\n    }\n]\n       }").jsonObject,
      "location"
    ) as JsonArray
    for (c in array) {
      val info = LocationInfo(null)
      // The boolean result of readJson is not checked here, unlike in addOxfordIfMissing.
      info.readJson(c)
      recents.add(info.id)
      LocationInfoCache.put(info)
    }
    locationManager.addRecents(recents, false)
  }

  // Copies the loaded infos over to the main thread and links districts to their city infos.
  private fun addLocationInfos(map: HashMap<String, LocationInfo>) {
    // The infos were parsed on the background thread, so this method must run on the main thread
    // before they are rebound to it.
    Threads.main().checkThread()
    // Each entry is replaced by the result of copy(), so the cache receives those results rather
    // than the instances held in DbLoadTask.locationMap, which its doAfterFinish clears.
    val copyMap = LinkedHashMap<String, LocationInfo>()
    for ((key, locationInfo) in map) {
      val copy = locationInfo.copy()
      copyMap.put(key, copy)
    }
    // A district finds its city in the cache first, then among the loaded copies; a city taken
    // from the copies is cached at once.
    for ((key, info) in copyMap) {
      info.setThreadController(Threads.main())
      val serverInfo = info.getServerInfo()
      if (serverInfo.isDistrict()) {
        val cityId = LocationId.normalizeIdOrNull(serverInfo.getCityId())
        var cityInfo: LocationInfo? = LocationInfoCache.getOrNull(cityId)
        if (cityInfo != null) {
          // A city already in the cache is rebound to the main thread too, since the district will
          // reference it.
          cityInfo.setThreadController(Threads.main())
        }
        if (cityInfo == null) {
          cityInfo = copyMap.get(cityId)
          if (cityInfo == null) {
            // Both ids are set as keys before the report, so it shows which district lacked which
            // city.
            CrashReporter.setKey("id", key)
            CrashReporter.setKey("cityId", cityId)
            val error = IllegalStateException("cityInfo missing")
            CrashReporter.report(error)
            // Only this district is left out; the infos after it are still cached.
            continue
          }
          LocationInfoCache.put(cityInfo)
        }
        info.setCityInfo(cityInfo)
      }
      // Example: district D is visited before its city C, so C is cached while D is processed;
      // when the loop reaches C it is already present and is not put again.
      if (LocationInfoCache.getOrNull(key) == null) {
        LocationInfoCache.put(info)
      }
    }
  }

  private fun addOxfordIfMissing() {
    // Nothing happens if an info with this id is already cached, for example one loaded from the
    // database.
    if (LocationInfoCache.getOrNull("gn:2640729") != null) {
      return
    }
    val json = JsonUtil.parse("        {\n            \"landscape\": \"com.yowindow.village\",\n\t\t    \"server\": {\n                \"id\": \"gn:2640729\",\n                \"name\": \"Oxford\",\n                \"path\": \"2635167/6269131/2640729\",\n                \"latitude\": \"51.75\",\n                \"longitude\": \"-1.26\",\n                \"e_time_zone\": \"01:00\",\n                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n                \"icao\": \"EGTK\",\n                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n            }\n        }").jsonObject
    val info = LocationInfo(null)
    // Unlike the demo entries, a parse failure here throws.
    if (!info.readJson(json)) throw RuntimeException("oxford data are broken")
    LocationInfoCache.put(info)
  }

  private fun onDbLoadFinish(e: TaskEvent) {
    val task = e.task as DbLoadTask
    // Manager and cache are cleared before refilling, so nothing from an earlier load mixes with
    // this one.
    locationManager.clear()
    LocationInfoCache.clear()
    if (infoLoadPolicy == InfoLoadPolicy.ALL) {
      // The map is empty when nothing is stored, or when the read threw before any row was added;
      // either way the demo locations are used.
      if (task.locationMap.isEmpty()) {
        addDefaultLocations()
      } else {
        addLocationInfos(task.locationMap)
      }
    }

    val json = task.json
    if (json != null) {
      // Repository data are read under both policies; the flag passed is true only under ALL.
      locationManager.repository.readJson(json, infoLoadPolicy == InfoLoadPolicy.ALL)
    }

    // Under HOME the cache receives no stored infos; it holds only what the home
    // LocationInfoLoadTask supplies.
    if (infoLoadPolicy == InfoLoadPolicy.HOME) {
      val homeId = locationManager.resolveHomeId()
      val delta = locationManager.delta
      // A null delta counts as no pending home change.
      val isHomeChangePending = delta?.home ?: false
      Log.i("load home info, homeId=$homeId, isHomeChangePending=$isHomeChangePending")
      // The pending home flag is switched off while the home info loads and restored to its
      // captured value in the finish callback below.
      if (isHomeChangePending) {
        locationManager.delta?.home = false
      }
      // This local shadows the DbLoadTask named task above; it is added as another child of this
      // composite.
      val task = LocationInfoLoadTask(homeId)
      task.isLocationExpectedOnDisk = true
      task.setOnFinishCallbackFun {
        locationManager.delta?.home = isHomeChangePending
      }
      add(task)
    }
  }

  override fun doAfterFinish() {
    super.doAfterFinish()
    // Runs after every finish, matching the class comment that the manager's load task reference
    // is cleared.
    locationManager.setLoadTask(null)
  }

  /**
   * The Oxford entry is ensured and the loading flag cleared even when the manager is not started;
   * only the delta step is skipped.
   */
  override protected fun doFinish(e: TaskEvent) {
    addOxfordIfMissing()
    LocationInfoCache.setLoading(false)
    if (!locationManager.isStarted()) {
      return
    }
    // Every part of the delta is marked changed and then applied, so the manager treats the whole
    // freshly loaded state as new.
    locationManager.requestDelta().setAll(true)
    locationManager.apply()
  }

  enum class InfoLoadPolicy {
    ALL,
    HOME
  }

  /**
   * doRun executes on the background thread controller; results are handed over through the fields
   * below.
   */
  class DbLoadTask : ThreadTask(Threads.background()) {

    /**
     * Must be assigned before the task runs, or accessing it throws; doInit sets it.
     */
    lateinit var infoLoadPolicy: InfoLoadPolicy
    var json: JsonObject? = null
    val locationMap = HashMap<String, LocationInfo>()

    /**
     * The loaded JSON and infos are released after finishing, so they have to be read in the
     * finish callback, as onDbLoadFinish does.
     */
    override fun doAfterFinish() {
      super.doAfterFinish()
      json = null
      locationMap.clear()
    }

    public override fun doRun() {
      val db = MpOptionsDatabaseAccess.db
      try {
        // load location properties json and all location infos
        db.transaction(false) {
          // On rollback a crash report is sent and the task is finished with an RsError.
          afterRollback {
            val error = IllegalStateException("jsonMap transaction error, LocationManager properties were not loaded.")
            CrashReporter.report(error)
            errorFinish(RsError("error", "Error"))
          }
          afterCommit {}
          try {
            // A missing "location" row yields null, leaving json null, so onDbLoadFinish skips the
            // repository read.
            val location = db.jsonMapQueries.get("location").executeAsOneOrNull()?.value
            if (location != null) {
              json = JsonUtil.parseObject(location)
            }
            if (infoLoadPolicy == InfoLoadPolicy.ALL) {
              for (item in db.locationQueries.getAll().executeAsList()) {
                // Rows whose JSON does not parse give null and are skipped without a report.
                val info = LocationInfo.parseJsonString(item.json)
                if (info != null) {
                  locationMap.put(item.locationId, info)
                }
              }
            }
          } catch (e: Exception) {
            // The exception is logged and rethrown so the transaction rolls back, which triggers
            // the afterRollback handler.
            Log.e(e.stackTraceToString())
            throw e
          }
        }
      } catch (e: Exception) {
        // The rethrown exception is reported here as well and not propagated; the task's error
        // state comes only from afterRollback.
        CrashReporter.report(e)
      }
    }
  }
}
