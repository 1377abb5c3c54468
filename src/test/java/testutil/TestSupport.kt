/*
 * Helpers for Robolectric tests that use the network and the options database. YoServerStub
 * launches a local python3 server once per JVM and points the app's yoserver URL setting at it.
 * resetApp sets the application context and empties stored locations. runUntil pumps the main
 * looper so that asynchronous tasks can finish.
 */
package testutil

import android.os.Looper
import hostapp.AppHost
import java.lang.ProcessBuilder.Redirect
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.DebugMenuKeys
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.location.LocationInfoCache

/** The yoserver replacement (stubs/yoserver) on a free port of this machine, started once. */
object YoServerStub {
    /**
     * The server gets port argument 0, and its first stdout line must end, after the last space,
     * with the port it took. lazy makes every start() share one process, and the shutdown hook
     * destroys it when the JVM exits.
     */
    private val port: Int by lazy {
        val process = ProcessBuilder("python3", "stubs/yoserver/server.py", "0").redirectError(Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine().substringAfterLast(' ').toInt()
    }

    /** Points the yoserver URL setting at the replacement. */
    fun start() {
        // Calling start() again only rewrites the same URL, because port is computed once.
        AppHost.getOptions().edit().putString(DebugMenuKeys.getYoServerUrlKey(), "http://localhost:$port/").commit()
    }
}

/** The app's context set, and the location store and cache emptied. */
fun resetApp() {
    AppHost.setContext(RuntimeEnvironment.getApplication())
    val db = MpOptionsDatabaseAccess.db
    // Rows are deleted one by one by id, then the "location" map entry is rewritten as an empty
    // JSON object, so a manager load sees neither stored infos nor saved location state.
    db.locationQueries.getAll().executeAsList().forEach { db.locationQueries.deleteLocation(it.locationId) }
    db.jsonMapQueries.insert("location", "{}")
    LocationInfoCache.clear()
}

/** Runs the main looper until done() holds. */
fun runUntil(done: () -> Boolean) {
    // Ten-second wall-clock limit; each pass idles the main looper and sleeps 5 ms so that work on
    // other threads can post back before done() is checked again.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
