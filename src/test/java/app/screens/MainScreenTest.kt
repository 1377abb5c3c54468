/*
 * Drives the launched app through its buttons and debug menu under Robolectric, and each test
 * starts from a fresh launchApp. Helpers open the menu only when needed, wait for background work
 * with runUntil, and read started activities and dialogs from the shadows. The server tests run
 * against YoServerStub or a local socket set as the server URL.
 */
package app.screens

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.EXTRA_TEXT
import android.net.Uri
import android.widget.EditText
import core.Threads
import hostapp.AppHost
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread
import landscapeload.LandscapeLoadRequest
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.json.JsonUtil
import storage.LandscapeStorage
import testutil.YoServerStub
import testutil.runUntil
import ui.DebugMenuKeys
import ui.SimpleMenuItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.LocationInfoCache
import yo.lib.mp.model.server.YoServer

/** The main screen's actions (import, share, TestController) and the debug menu's items, in the running app. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var fragment: MainFragment
    /**
     * The debug menu dialog, reused across pick calls while it stays open.
     */
    private var menu: AlertDialog? = null

    @Before
    fun start() {
        fragment = launchApp()
    }

    /**
     * Clicks each item in order by its SimpleMenuItem key and runs due main-looper work after
     * each. It reopens the menu only if an item closed it, and a missing key throws
     * NoSuchElementException.
     */
    private fun pick(vararg keys: String) = keys.forEach { key ->
        if (menu?.isShowing != true) fragment.click("Debug menu").also { menu = latestDialog() }
        val list = menu!!.list()
        list.performItemClick(list, (0 until list.count).first { (list.adapter.getItem(it) as SimpleMenuItem).key == key }, 0)
        idle()
    }

    private fun MainFragment.import(uri: Uri, cancel: Boolean = false) {
        val gate = CountDownLatch(1) // holds the copy until a cancel has gone through
        Threads.background().post { gate.await() }
        importLandscape(uri)
        // Cancels the newest dialog while the gate still holds the background thread.
        if (cancel) latestDialog().cancel()
        idle()
        gate.countDown()
        // The import job must exist by now, and this waits for it to end, whether it finished,
        // failed or was cancelled.
        runUntil { !getImportJob()!!.isRunning }
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so successive calls see
     * successive links.
     */
    private fun MainFragment.opened() = shadowOf(activity.application).nextStartedActivity.dataString!!

    /**
     * The launch intent imports meadow.ywlj. A missing file, a content URI and a cancelled copy
     * must then each leave both the selection and the storage unchanged.
     */
    @Test
    fun importSelectsTheFileUnlessFailedOrCancelled() {
        val file = File(AppHost.getContext().cacheDir, "meadow.ywlj").apply { writeText("meadow") }
        fragment = launchApp(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        runUntil { !fragment.getImportJob()!!.isRunning }
        idle()
        assertEquals("Landscape imported: meadow.ywlj", ShadowToast.getTextOfLatestToast())
        fragment.import(Uri.fromFile(File(file.parent, "missing")))
        fragment.import(Uri.parse("content://some.provider"))
        fragment.import(Uri.fromFile(file.copyTo(File(file.parent, "other"), true)), true)
        assertEquals(LandscapeStorage.url("meadow.ywlj"), fragment.landscapeUrl())
        assertEquals(listOf("meadow.ywlj"), LandscapeStorage.ids())
    }

    @Test
    fun shareGivesAFoldersZipElseThePageLink() {
        File(LandscapeStorage.file("valley"), "sky").apply { parentFile!!.mkdirs(); writeText("blue") }
        fragment.getMainController().getWindowController().getLandscapeSelector().select(LandscapeLoadRequest(fragment.activity, LandscapeStorage.url("valley")), false)
        fragment.click("Share landscape")
        runUntil { shadowOf(fragment.activity).peekNextStartedActivity() != null }
        val share = shadowOf(fragment.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        ZipInputStream(fragment.activity.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)).use {
            assertEquals("sky", it.nextEntry!!.name)
            assertEquals("blue", it.readBytes().decodeToString())
        }
        // The link is read right after start, so this task builds its intent at once.
        val link = LandscapeShareTask(LandscapeInfo("2866")).apply { start() }.shareIntent!!.getStringExtra(EXTRA_TEXT)
        assertEquals("http://landscape.${YoModel.getRootDomain()}/l/2866", link)
    }

    @Test
    fun locationTestsLoadAndLogRetryingAfterAnError() {
        YoServerStub.start()
        val log = printed {
            fragment.click("Location test")
            runUntil { LocationInfoCache.getOrNull("1613491") != null }
            // The first request fails; loading ends only once the waiter's retry reaches the server.
            val failing = ServerSocket(0)
            // Port 0 gave a free port, and commit writes at once, so the next baseUrl read points
            // at that socket.
            AppHost.getOptions().edit().putString(DebugMenuKeys.getYoServerUrlKey(), "http://localhost:${failing.localPort}/").commit()
            thread {
                // Answers a single request with 500 and then starts the stub again.
                failing.accept().use { it.getOutputStream().write("HTTP/1.0 500 Error\r\n\r\n".toByteArray()) }
                YoServerStub.start()
            }
            fragment.click("Second location test")
            // Each round advances the main looper by 100 ms so that delayed retries get to run.
            runUntil { idle(100); LocationInfoCache.getOrNull("1608258") != null }
        }
        for (line in listOf("test location: home=gn:3067696", "test: finished!", "result...\nLocationInfo(id=gn:1613491", "result...\nLocationInfo(id=gn:1608258"))
            assertTrue(log, line in log)
    }

    /**
     * Store listing opens a market URI, Comments opens landscape 634's page with a comment anchor,
     * and the feed's first item is landscape 2866's page.
     */
    @Test
    fun storeCommentsAndFeedOpenWhatTheyName() {
        val page = "http://landscape.${YoModel.getRootDomain()}/l/"
        fragment.click("Store listing")
        assertTrue(fragment.opened().startsWith("market://details?id="))
        fragment.click("Comments")
        assertTrue(fragment.opened().startsWith(page + "634#commento-"))
        fragment.click("Landscape feed")
        assertEquals(page + "2866", latestDialog().list().adapter.getItem(0))
    }

    @Test
    fun urlItems() {
        // Confirming the dialog unchanged leaves the default URL.
        pick(DebugMenuKeys.getYoServerUrlKey())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(YoServer.DEFAULT_URL, YoServer.baseUrl)
        pick(DebugMenuKeys.getYoServerUrlKey())
        latestDialog().window!!.decorView.tree().filterIsInstance<EditText>().single().setText("http://localhost:9/")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("http://localhost:9/", YoServer.baseUrl)
        pick(DebugMenuKeys.getServerInfoKey())
        // The server info link is the base URL plus "info".
        assertEquals("http://localhost:9/info", fragment.opened())
    }

    @Test
    fun guideAndNotificationItems() {
        pick("timeSwipeTutorial")
        assertEquals("Time swipe", shadowOf(latestDialog()).title)
        // With restoreInfos false, home is set without a cache check, and the id is normalized to
        // gn:5128581.
        YoModel.locationManager.repository.readJson(JsonUtil.parseObject("""{"home": "5128581"}"""), false)
        // Marks the second item new, which the guide then shows as "150  (new)".
        LocationInfoCache.getOrNull("5128581")!!.serverInfo.landscapeItems[1].isNew = true
        pick("newLandscapesGuide")
        assertEquals("640\n150  (new)\n203\n204\n210\n147", shadowOf(latestDialog()).message)
        pick("temperatureLeapNotification", "rainNotification")
        // The notifications posted by the two items, read back in posting order.
        val posted = shadowOf(AppHost.getContext().getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Temperature leap", "Rain"), posted.map { it.extras.getString("android.title") })
    }

    @Test
    fun showcaseCheckKeepsTheServersVersion() {
        YoServerStub.start()
        pick("checkShowcaseUpdates")
        // Polls until the stored showcase version matches the server's.
        runUntil { idle(100); AppHost.getOptions().getString("showcase_version", null) == "3" }
    }

    @Test
    fun cacheAndUnlimitedItemsClearTheirState() {
        File(LandscapeStorage.cacheDir, "a/b").apply { parentFile!!.mkdirs(); writeText("x") }
        AppHost.getOptions().edit().putBoolean("unlimited", true).commit()
        // The items run in order on the one open menu.
        pick("cleanLandscapeCache", "discardUnlimited")
        assertEquals(0, LandscapeStorage.cacheDir.list()!!.size)
        assertFalse(AppHost.getOptions().contains("unlimited"))
    }

    @Test
    @Config(qualifiers = "television") // the organizer item is for televisions
    fun organizerSelectsTheLandscapeChosen() {
        LandscapeStorage.file("hill").writeText("hill")
        pick("oldLandscapeOrganizer")
        // Clicks the first listed landscape, which is expected to be hill.
        latestDialog().list().let { it.performItemClick(it, 0, 0) }
        assertEquals(LandscapeStorage.url("hill"), fragment.landscapeUrl())
    }

    @Test
    fun crashThrowsAndDumpsPrintWithTheMenuLeftOpen() {
        // The crash item's exception comes out of the click in pick, and runCatching keeps it for
        // the message check.
        assertEquals("test-crash", runCatching { pick("testCrash") }.exceptionOrNull()!!.message)
        val log = printed { pick("dumpDeviceInfo", "dumpMemory", "dumpOptions", "dumpSpriteTree", "gc") }
        for (line in listOf("device: ", "memory: heap ", "options:\n", "stage (DisplayContainer) x=0.0 y=0.0\n  landscape (DisplayContainer)"))
            assertTrue(log, line in log)
        // The dump items leave the menu open, so pick never had to reopen it.
        assertTrue(menu!!.isShowing)
    }
}
