/*
 * Drives the location loading tasks against the local server stub and the options database. Each
 * test starts from resetApp and the stub URL, and run() starts a task and pumps the main looper
 * until it stops running. The tests cover loading an info with its city, restoring stored infos
 * through LocationManagerLoadTask, keeping other infos when a city row is gone, and a landscape
 * moving from district to city. They also cover the defaults on an empty database, single database
 * reads, server errors, digest changes, landscape item flags and id normalization.
 */
package yo.lib.mp.model.location

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import testutil.YoServerStub
import testutil.resetApp
import testutil.runUntil
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class LocationLoadingTest {
    /**
     * A getter, so each use reads the current db rather than one captured when the test object was
     * built.
     */
    private val queries get() = MpOptionsDatabaseAccess.db.locationQueries

    @Before
    fun setUp() {
        resetApp()
        YoServerStub.start()
    }

    private fun <T : Task> run(task: T): T {
        task.start()
        // Waits only for isRunning to clear, so callers check isSuccess or error themselves; a
        // task that never stops trips runUntil's time-out.
        runUntil { !task.isRunning }
        return task
    }

    /**
     * The bare number is passed as given, yet the results carry the "gn:" prefix.
     */
    private fun load(id: String) = run(LocationInfoLoadTask(id))

    @Test
    fun districtLoadBringsItsCityStoresBothAndIsCachedAfterwards() {
        val task = load("1608258")
        assertTrue(task.isSuccess)
        val info = task.info!!
        assertEquals("gn:1608258", info.id)
        assertEquals("gn:1613491", info.cityInfo!!.id)
        // Loading the district stores two rows, the district and then its city, in that order.
        assertEquals(listOf("gn:1608258", "gn:1613491"), queries.getAll().executeAsList().map { it.locationId })
        // There is no run() here: success right after start() shows the cached info is served
        // synchronously, and assertSame shows it is the same object.
        val again = LocationInfoLoadTask("gn:1608258")
        again.start()
        assertTrue(again.isSuccess)
        assertSame(info, again.info)
    }

    @Test
    fun managerLoadRestoresStoredInfosWithTheirCities() {
        // The first manager load runs on an empty store. The second, after the cache is cleared,
        // must rebuild the district and link its cityInfo to the cached city object itself.
        run(LocationManagerLoadTask(LocationManager().also { it.start() }))
        load("1608258")
        LocationInfoCache.clear()
        val manager = LocationManager()
        run(LocationManagerLoadTask(manager))
        val district = LocationInfoCache.getOrNull("1608258")!!
        assertSame(LocationInfoCache.getOrNull("1613491"), district.cityInfo)
        // gn:2640729 is never loaded in this test; it comes from the manager's defaults, as
        // emptyDatabaseGivesTheDemoLocationsAndOxford also shows.
        assertNotNull(LocationInfoCache.getOrNull("gn:2640729"))
        assertEquals("Prague", LocationInfoCache.getOrNull(manager.resolveHomeId())!!.serverInfo.name)
    }

    @Test
    fun aDistrictWhoseCityIsGoneLeavesTheOtherStoredInfosLoaded() {
        load("1608258")
        // Nine minimal rows holding only a server id are added, then the district's city row is
        // deleted, so only the district lacks its city.
        for (id in 1..9) queries.insertLocation("gn:$id", """{"server": {"id": "gn:$id"}}""")
        queries.deleteLocation("gn:1613491")
        run(LocationManagerLoadTask(LocationManager()))
        // The district fails to restore while all nine other rows still load.
        assertNull(LocationInfoCache.getOrNull("1608258"))
        assertEquals((1..9).toList(), (1..9).filter { LocationInfoCache.getOrNull("gn:$it") != null })
    }

    @Test
    fun aDistrictsLandscapeMovesToItsCityAndStaysThereAfterARestart() {
        run(LocationManagerLoadTask(LocationManager().also { it.start() }))
        // The district is put only in the cache, with landscape "meadow" and city gn:1613491.
        LocationInfoCache.put(LocationInfo.parseJsonString("""{"landscape": "meadow", "server": {"id": "gn:1608258", "city": "gn:1613491"}}""")!!)
        load("1613491") // both are stored before the district's own load
        run(LocationInfoLoadTask(ServerLocationInfoRequest(null).apply { latitude = 13.6; longitude = 100.6 }))
        LocationInfoCache.clear()
        run(LocationManagerLoadTask(LocationManager()))
        // After the restart through a cleared cache, the landscape is on the city and the
        // district's is null.
        assertEquals("meadow", LocationInfoCache.getOrNull("1613491")!!.landscapeId)
        assertNull(LocationInfoCache.getOrNull("1608258")!!.landscapeId)
    }

    @Test
    fun emptyDatabaseGivesTheDemoLocationsAndOxford() {
        val manager = LocationManager()
        manager.start()
        run(LocationManagerLoadTask(manager))
        // resolveHomeId returns the prefixed id, while getOrNull accepts the bare number for the
        // same entry.
        assertEquals("gn:3067696", manager.resolveHomeId())
        assertTrue(LocationInfoCache.getOrNull("3067696")!!.landscapeId!!.endsWith(".town"))
        assertNotNull(LocationInfoCache.getOrNull("2640729"))
        val saved = JsonUtil.parseObject(MpOptionsDatabaseAccess.db.jsonMapQueries.get("location").executeAsOne().value)
        // The manager writes its state back to the "location" entry that resetApp emptied,
        // including six recents.
        assertEquals(6, JsonUtil.getArray(saved, "recents")!!.size)
    }

    @Test
    fun dbLoadReadsOneStoredInfoWithItsCity() {
        load("1608258")
        val task = LocationInfoDbLoadTask("gn:1608258")
        var city: LocationInfo? = null
        // The city is captured in the finish listener, at the moment the task finishes.
        task.onFinishSignal.add { city = task.info?.cityInfo }
        run(task)
        assertEquals("gn:1613491", city!!.id)
        // gn:1 was stored only as a bare server node with no city, and reading it still succeeds.
        assertTrue(run(LocationInfoDbLoadTask("gn:1")).isSuccess)
    }

    @Test
    fun unknownIdEndsWithAnError() {
        val task = load("999999")
        assertFalse(task.isSuccess)
        // An id the stub does not know ends the task with an error whose id is "httpError".
        assertEquals("httpError", task.error!!.id)
    }

    @Test
    fun cityWithAnotherDigestIsDownloadedAgain() {
        load("1613491")
        val city = LocationInfoCache.getOrNull("1613491")!!
        // The cached city's digest is overwritten with "old". Loading the district then downloads
        // the city again and updates this same object to "city-digest-1".
        city.serverInfo.readServerNode(JsonUtil.parseObject("""{"id": "gn:1613491", "e_digest": "old"}"""))
        load("1608258")
        assertEquals("city-digest-1", city.serverInfo.digest)
    }

    @Test
    fun newAndUpdatedLandscapeItemsAreFlagged() {
        // The cached city lists landscape 101 at version 1. After the coordinate load, 101 comes
        // back as v2 flagged reload, and 102, absent before, as v0 flagged new.
        val city = LocationInfo(ServerLocationInfo(JsonUtil.parseObject("""{"id": "gn:1613491", "landscapes": {"l": [{"id": "101", "v": "1"}]}}""")))
        LocationInfoCache.put(city)
        val request = ServerLocationInfoRequest(null)
        request.latitude = 13.5
        request.longitude = 100.5
        run(LocationInfoLoadTask(request))
        assertEquals("[101 v2 reload, 102 v0 new]", city.serverInfo.landscapeItems.contentToString())
    }

    @Test
    fun idsAreNormalized() {
        // Bare and prefixed ids both become "gn:42", the OrNull form gives null for an empty id,
        // and a request built from a bare id reports it prefixed.
        assertEquals("gn:42", LocationId.normalizeId("42"))
        assertEquals("gn:42", LocationId.normalizeId("gn:42"))
        assertNull(LocationId.normalizeIdOrNull(""))
        assertEquals("gn:42", ServerLocationInfoRequest("42").requireId())
    }
}
