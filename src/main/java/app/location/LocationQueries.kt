/*
 * Reads and writes rows of the location table, each a locationId and a json string, through a
 * SqlDriver. Reads return Query objects that register in one of the listener lists. Writes run one
 * statement, then notify every query in all three lists so that they can re-run. get and getAll
 * wrap the generic selectById and selectAll functions, mapping each row to a Location.
 */
package app.location

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import oh.Location
import oh.LocationQueriesApi

/**
 * Location queries.
 */
internal class LocationQueries(
    private val database: Database,
    private val driver: SqlDriver
) : TransacterImpl(driver), LocationQueriesApi {

    /**
     * Queries to notify after writes. copyOnWriteList lets a notification loop walk a list while
     * queries add or remove themselves.
     */
    val selectListeners: MutableList<Query<*>> = copyOnWriteList()

    val selectAllListeners: MutableList<Query<*>> = copyOnWriteList()

    val selectByIdListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Get one location by id.
     *
     * @param locationId The id of the location to get.
     */
    override operator fun get(locationId: String): Query<Location> = selectById(locationId) { locationId_, json ->
        Location(
            locationId = locationId_,
            json = json
        )
    }

    /**
     * Get all locations.
     */
    override fun getAll(): Query<Location> = selectAll { locationId, json ->
        Location(
            locationId = locationId,
            json = json
        )
    }

    /**
     * Delete one location by id.
     *
     * @param locationId The id of the location to delete.
     */
    override fun deleteLocation(locationId: String) {
        // Bind indexes start at 1. An id that matches no row deletes nothing, but the listeners
        // below are still notified.
        driver.execute(585292105, """DELETE FROM location WHERE locationId = ?""", 1) {
            bindString(1, locationId)
        }
        // Notification runs after execute, so listeners re-query once the row is gone. The
        // identifier matches the one passed to execute.
        notifyQueries(585292105) {
            database.locationQueries.selectByIdListeners +
                database.locationQueries.selectAllListeners +
                database.locationQueries.selectListeners
        }
    }

    /**
     * Insert or replace a location.
     *
     * @param locationId The locationId of the location.
     * @param json The JSON of the location.
     */
    override fun insertLocation(locationId: String, json: String) {
        // If locationId has a uniqueness constraint, a duplicate id replaces the old row instead
        // of failing.
        driver.execute(736958039, """INSERT OR REPLACE INTO location(locationId, json) VALUES(?,?)""", 2) {
            bindString(1, locationId)
            bindString(2, json)
        }
        // Every listener list is notified, including selectById queries for other ids.
        notifyQueries(736958039) {
            database.locationQueries.selectByIdListeners +
                database.locationQueries.selectAllListeners +
                database.locationQueries.selectListeners
        }
    }

    /**
     * Column 0 is locationId and column 1 is json, in SELECT * order. The !! throws if either
     * value is NULL.
     */
    fun <T : Any> selectById(locationId: String, mapper: (locationId: String, json: String) -> T): Query<T> =
        SelectByIdQuery(locationId) { cursor ->
            mapper(
                cursor.getString(0)!!,
                cursor.getString(1)!!
            )
        }

    /**
     * Registers in selectAllListeners, so each insert or delete marks this query changed. Rows
     * come back sorted by locationId.
     */
    fun <T : Any> selectAll(mapper: (locationId: String, json: String) -> T): Query<T> = Query(671383049, selectAllListeners,
            driver, "Location.sq", "getAll", """
|SELECT *
|FROM location
|ORDER BY locationId
""".trimMargin()) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!
        )
    }

    /**
     * An inner class, so execute can reach driver and selectByIdListeners. It keeps locationId to
     * bind again on each re-execution.
     */
    private inner class SelectByIdQuery<out T : Any>(
        public val locationId: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(selectByIdListeners, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(81334392, """SELECT * FROM location WHERE locationId = ?""", 1) {
            bindString(1, locationId)
        }

        override fun toString(): String = "Location.sq:get"
    }
}
