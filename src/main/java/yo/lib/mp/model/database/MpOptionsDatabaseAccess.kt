/*
 * Opens the options SQLite database lazily on first access, creating its folder and schema, so
 * AppHost's context must be set before anything reads db.
 */
package yo.lib.mp.model.database

import app.location.Database
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import hostapp.AppHost

/** The app's one database, a SQLite file in the app's data folder, created on first use. */
object MpOptionsDatabaseAccess {
    /**
     * Gives Java callers the plain getter name getDb(), which LocationManager uses.
     */
    @get:JvmName("getDb")
    internal val db: Database by lazy {
        val file = AppHost.getContext().getDatabasePath("options.db")
        file.parentFile?.mkdirs()
        val driver = JdbcSqliteDriver("jdbc:sqlite:" + file.path)
        Database.Schema.create(driver)
        Database(driver)
    }
}
