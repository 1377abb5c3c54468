/*
 * Loads one location's stored JSON record from the options database on a task thread and, for a
 * district, also loads its parent city record. DbTransaction runs the queries inside a database
 * transaction and leaves its outcome in info, cityInfo and error. doRun reads those fields, then
 * posts to the main thread to cache the results and finish the task. On finish, a started location
 * manager applies a full delta.
 */
package yo.lib.mp.model.location

import errors.ErrorReporter

import platform.App
import platform.Log

import rs.lib.mp.RsError
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadTask

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

class LocationInfoDbLoadTask(val id: String) : ThreadTask(App.createTaskThread()) {
    var info: LocationInfo? = null

    init {
        // Completion is signalled by the explicit done() and errorFinish calls in doRun.
        isAutoFinish = false
    }

    override fun doAfterFinish() {
        super.doAfterFinish()
        // info is cleared here, so it is only readable during finish handling.
        info = null
    }

    override fun doFinish(e: TaskEvent) {
        val locations = YoModel.locationManager
        if (!locations.isStarted) return
        locations.requestDelta().setAll(true)
        locations.apply()
    }

    override fun doRetry(keepProgress: Boolean) {
        super.doRetry(keepProgress)
    }

    override fun doRun() {
        try {
            val transaction = DbTransaction(id)
            transaction.run()
            // A cancelled task returns without posting or calling done().
            if (isCancelled) return
            transaction.error?.let { errorFinish(it); return }
            transaction.info
                ?.also { info ->
                    val thread = App.mainThread()
                    // Caching, setting info and done() all run on the main thread, with info set
                    // before done().
                    thread.post {
                        transaction.cityInfo?.let { LocationInfoCache.put(it) }
                        LocationInfoCache.put(info)
                        this.info = info
                        done()
                    }
                }
                ?: run {
                    // When no record exists, the task finishes normally with info still null and
                    // no error.
                    done()
                    return
                }
        } catch (e: Exception) {
            Log.error(e.stackTraceToString())
            throw e
        }
    }

    class DbTransaction(val id: String) : Runnable {

        var info: LocationInfo? = null
        var cityInfo: LocationInfo? = null
        var error: RsError? = null

        override fun run() {
            val db = MpOptionsDatabaseAccess.db
            try {
                db.transaction jsonMap@{
                    // A rollback sets a generic error, which doRun turns into errorFinish.
                    afterRollback {
                        ErrorReporter.report(IllegalStateException("jsonMap transaction error, LocationInfo was not loaded, id=$id."))
                        error = RsError("error", "Error")
                    }

                    afterCommit {}

                    try {
                        val locationQueries = db.locationQueries
                        // A missing row leaves info and error both null.
                        val entry = locationQueries.get(id).executeAsOneOrNull() ?: return@jsonMap
                        info = LocationInfo.parseJsonString(entry.json)
                        if (info == null) {
                            error = RsError("error", "Parse location json error")
                            return@jsonMap
                        }
                        if (info!!.serverInfo.isDistrict) {
                            // The city id is normalized before it is looked up.
                            val cityId = LocationId.normalizeId(info!!.serverInfo.requireCityId())
                            val cityEntry =
                                locationQueries.get(cityId).executeAsOneOrNull() ?: run {
                                    error = RsError("city not found for $cityId")
                                    return@jsonMap
                                }
                            cityInfo = LocationInfo.parseJsonString(cityEntry.json)
                            // cityInfo is attached even when null; the parse error is set just
                            // below.
                            info!!.cityInfo = cityInfo
                            if (cityInfo == null) {
                                error = RsError("error", "Parse json error")
                            }
                        }
                    } catch (e: Exception) {
                        Log.error(e.stackTraceToString())
                        throw e
                    }
                }
            } catch (e: Exception) {
                // Exceptions are reported here and not rethrown, so doRun sees the fields as they
                // were left.
                ErrorReporter.report(e)
            }
        }
    }
}
