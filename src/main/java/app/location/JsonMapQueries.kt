/*
 * Reads and writes JSON strings by key in the jsonMap table. get() builds a query that runs its
 * SELECT whenever it is executed. insert() replaces any row with the same key and then notifies
 * every live get() query so each one re-runs.
 */
package app.location

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

data class JsonMap(val key: String, val value: String)

/** JSON values stored by key, e.g. the location manager's JSON under "location". */
internal class JsonMapQueries(private val database: Database, private val driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Every GetQuery registers here, and insert() notifies this list.
     */
    val getListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * The non-null assertions hold because both columns are NOT NULL.
     */
    fun get(key: String): Query<JsonMap> = GetQuery(key) { cursor -> JsonMap(cursor.getString(0)!!, cursor.getString(1)!!) }

    fun insert(key: String, value: String) {
        // OR REPLACE makes a second insert with the same key overwrite the value instead of
        // failing.
        driver.execute(1910402715, "INSERT OR REPLACE INTO jsonMap(key, value) VALUES(?,?)", 2) {
            bindString(1, key)
            bindString(2, value)
        }
        // Uses the same identifier as the insert statement, so listeners of the get query are told
        // the table changed.
        notifyQueries(1910402715) { database.jsonMapQueries.getListeners }
    }

    private inner class GetQuery<out T : Any>(val key: String, mapper: (SqlCursor) -> T) : Query<T>(getListeners, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(1910402716, "SELECT key, value FROM jsonMap WHERE key = ?", 1) {
            bindString(1, key)
        }

        override fun toString(): String = "JsonMap.sq:get"
    }
}
