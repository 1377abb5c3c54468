/*
 * Keeps location infos by their normalized id and writes the pending ones in one pass.
 * LocationInfo marks itself here, and LocationManager's Repository looks infos up when reading.
 * setLoading(true) holds writes back, and the pending infos stay until an apply after loading
 * ends.
 */
package yo.lib.mp.model.location

import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * The location infos in memory, by id. apply() saves the infos put or changed since the last
 * apply to the database; while the cache is loading it saves nothing.
 */
object LocationInfoCache {
    private val infos = HashMap<String, LocationInfo>()
    private val changed = LinkedHashSet<LocationInfo>()
    private var loading = false

    fun put(info: LocationInfo) {
        infos[info.id] = info
        changed.add(info)
    }

    /**
     * Lookups normalize the id, so "1613491" finds the info stored as "gn:1613491".
     */
    fun getOrNull(id: String?): LocationInfo? = LocationId.normalizeIdOrNull(id)?.let { infos[it] }

    fun clear() {
        infos.clear()
        changed.clear()
    }

    fun setLoading(value: Boolean) {
        loading = value
    }

    fun markChanged(info: LocationInfo) {
        changed.add(info)
    }

    fun apply() {
        if (loading) return
        val queries = MpOptionsDatabaseAccess.db.locationQueries
        // The set keeps first-marked order and writes each info once, however often it was marked.
        for (info in changed) queries.insertLocation(info.id, info.writeJson().toString())
        changed.clear()
    }
}
