/*
 * Checks the location queries on the real options database: ordering, replace on insert, delete
 * and change notifications.
 */
package app.location

import hostapp.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class LocationQueriesTest {
    @Test
    fun storesListsReplacesAndDeletesLocations() {
        // The lazy db takes its file path from this context, so it must be set before first use.
        AppHost.setContext(RuntimeEnvironment.getApplication())
        val queries = MpOptionsDatabaseAccess.db.locationQueries
        // Clears rows left by earlier tests before the listener is added, so these deletes are not
        // counted.
        queries.getAll().executeAsList().forEach { queries.deleteLocation(it.locationId) }
        val all = queries.getAll()
        var changes = 0
        all.addListener(object : com.squareup.sqldelight.Query.Listener {
            override fun queryResultsChanged() {
                changes++
            }
        })
        queries.insertLocation("gn:2", "{\"b\":1}")
        queries.insertLocation("gn:1", "{\"a\":1}")
        // Rows come back in id order, not insertion order.
        assertEquals(listOf("gn:1", "gn:2"), all.executeAsList().map { it.locationId })
        queries.insertLocation("gn:2", "{\"b\":2}")
        assertEquals("{\"b\":2}", queries["gn:2"].executeAsOne().json)
        queries.deleteLocation("gn:1")
        assertNull(queries["gn:1"].executeAsOneOrNull())
        assertEquals(1, all.executeAsList().size)
        // Two inserts, one replacement and one delete each notify the listener once, giving 4.
        assertEquals(4, changes)
    }
}
