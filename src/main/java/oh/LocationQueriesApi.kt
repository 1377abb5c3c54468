/*
 * Reads and writes stored locations by id; reads return SQLDelight queries that run when executed.
 */
package oh

import com.squareup.sqldelight.Query

interface LocationQueriesApi {
    operator fun get(locationId: String): Query<Location>

    fun getAll(): Query<Location>

    fun deleteLocation(locationId: String)

    fun insertLocation(locationId: String, json: String)
}
