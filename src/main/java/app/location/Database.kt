/*
 * Opens the options tables on a SQLDelight driver and exposes one query object per table.
 */
package app.location

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/** The app's options database: the location table and the jsonMap key-value table. */
internal class Database(driver: SqlDriver) : TransacterImpl(driver) {
    val locationQueries = LocationQueries(this, driver)
    val jsonMapQueries = JsonMapQueries(this, driver)

    object Schema {
        // IF NOT EXISTS lets create run on every open. Each table keys on a text primary key, so
        // there is at most one row per id or key.
        fun create(driver: SqlDriver) {
            driver.execute(null, "CREATE TABLE IF NOT EXISTS location(locationId TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)", 0)
            driver.execute(null, "CREATE TABLE IF NOT EXISTS jsonMap(key TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)", 0)
        }
    }
}
