/*
 * Builds each controller lazily on first use. Main posts through a Handler on the main looper and
 * recognises that looper's thread. Background is one daemon worker thread; its thread check holds
 * only on the thread the executor created, which is made when the first task is submitted. The
 * other accessors return these same two controllers.
 */
package core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * The app's two threads: main is Android's main looper, background one worker thread. The other
 * names for them (App, PlatformServices, Platform) point here.
 */
object Threads {
    private val main by lazy {
        val handler = Handler(Looper.getMainLooper())
        ThreadController({ handler.post(it) }) { Looper.getMainLooper().isCurrentThread }
    }
    /**
     * Stays null until the executor creates its thread, so the background check fails on every
     * thread before the first post.
     */
    private var worker: Thread? = null
    private val background by lazy {
        // A daemon thread does not keep the JVM running once other threads end.
        val executor = Executors.newSingleThreadExecutor { Thread(it, "background").also { t -> t.isDaemon = true; worker = t } }
        ThreadController(executor) { Thread.currentThread() === worker }
    }

    fun main(): ThreadController = main
    fun background(): ThreadController = background
    fun mainThread(): ThreadController = main
    fun getMainThread(): ThreadController = main
    fun createTaskThread(): ThreadController = background
    fun get(): Threads = this
    fun checkThread() = main.checkThread()
}
