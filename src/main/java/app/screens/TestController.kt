/*
 * Provides debug helpers that MainFragment triggers. They load location info from the server, show
 * the new-landscapes guide, and open a store page, a comments URL or a landscape feed. The
 * location loads run only when DebugFlags.isDebug is set. A load failure is handled by storing the
 * task's error callback and starting a Waiter. That Waiter answers the callback, and the finish
 * listener stops it.
 */
package app.screens

import controller.MainController
import core.DebugFlags
import core.Log
import core.Waiter
import guide.AndroidGuideController
import guide.NewLandscapesGuide
import platform.Console
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoLoadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest

// run controller testing code
class TestController(private val fragment: MainFragment) {

    /**
     * Set from the first error event of a load, and read by the Waiter's action.
     */
    private var myLocationInfoLoadCallback: TaskEvent.ErrorCallback? = null

    fun reset() {

    }

    /**
     * Read from the fragment on each access, not cached.
     */
    private val mainController: MainController get() = fragment.getMainController()

    fun runSecondLocationTest() {
        if (!DebugFlags.isDebug) {
            return
        }
        loadLocationInfo("1608258")

    }

    fun runLocationTest() {
        if (DebugFlags.isDebug) {
            loadLocationInfo("1613491")

            mainController.getThreadController().post(TestLocationCallback())
        }
        // Printed whether or not the debug flag is set, and before the asynchronous load
        // completes.
        Console.printTagged("TestController", "test: finished!")
    }

    private class LocationLoadCallback internal constructor(private val task: LocationInfoLoadTask, private val waiter: Waiter) : (TaskEvent) -> Unit {
        override fun invoke(event: TaskEvent) {
            if (task.isSuccess()) {
                Log.log("LocationInfo loaded, result...\n" + task.info)
            } else {
                val error = task.getError()
                if (error != null) {
                    Log.log("LocationInfo error=$error")
                }
            }
            // Waiting stops on both success and failure.
            waiter.setWaiting(false)
        }
    }

    private fun loadLocationInfo(id: String?) {
        var id = id
        // Both callers in this class pass a literal ID, so this default applies only to other
        // callers passing null.
        if (id == null) {
            id = LocationId.normalizeId("1613491")
        }
        val request = ServerLocationInfoRequest(id)
        request.clientItem = "test"
        val task = LocationInfoLoadTask(request)
        // Retry is enabled so the error event carries an error callback that can be answered
        // later.
        task.setUserCanRetryAfterError(true)
        val waiter = Waiter {
            // Fails through checkNotNull if the Waiter fires before an error has stored the
            // callback.
            checkNotNull(myLocationInfoLoadCallback).respond(true, false)
        }
        // Registered once, so only the first error is captured. The event is consumed, and waiting
        // starts.
        task.onErrorSignal.addOnce {
            myLocationInfoLoadCallback = it.getErrorCallback()
            it.consume()
            waiter.setWaiting(true)
            waiter.start()
        }
        task.onFinishSignal.addOnce(LocationLoadCallback(task, waiter))
        task.start()
    }

    fun showGuide() {
        // The cast throws if the main controller's guide controller is not an
        // AndroidGuideController.
        val controller = mainController.getGuideController() as AndroidGuideController
        val guide = NewLandscapesGuide(controller)
        // Forced, auto-advancing and highlighting new items for the test run.
        guide.forced = true
        guide.setAutoAdvance(true)
        guide.setHighlightNew(true)
        controller.startGuide(guide)
    }

    fun openStoreListing() {
        fragment.getExternalLauncher().openStorePage("com.yowindow.ocean", null)
    }

    fun openCommentsLink() {
        val landscapeId = "634"
        val rootDomain = YoModel.getRootDomain()
        // The URL points at landscape 634 under the current root domain, with a fixed fragment
        // appended.
        val url = "http://landscape.$rootDomain/l/$landscapeId#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923"
        fragment.getExternalLauncher().openUrl(url)
    }

    fun openLandscapeFeed() {
        val landscapeId = "2866"
        val rootDomain = YoModel.getRootDomain()
        val url = "http://landscape.$rootDomain/l/$landscapeId"
        val options = HashMap<String, Any>()
        // These options tell openLandscape to scroll to this URL and centre it.
        options["extra_scroll_to_landscape"] = url
        options["extra_scroll_to_middle"] = true

        // Popups are dismissed before the landscape opens.
        fragment.dismissPopups()
        fragment.getMainController().openLandscape(url, options)
    }

}
