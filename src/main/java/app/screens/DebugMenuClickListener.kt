/*
 * Responds to taps in the debug menu list by reading the tapped SimpleMenuItem and running the
 * debug action tied to its key. Actions include changing server URLs, showing tests and
 * notifications, clearing caches, forcing a crash and dumping diagnostics to the log or console.
 * Some actions dismiss the dialog and some leave it open. The dump and tutorial actions are posted
 * to the main controller's thread controller rather than run inline.
 */
package app.screens

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import core.Log
import device.DeviceInfo
import diagnostics.MemoryStats
import hostapp.AppHost
import platform.Console
import ui.DebugMenuKeys
import ui.SimpleMenuItem
import yo.host.worker.CheckShowcaseVersionWorker
import yo.tv.TvFragment

internal class DebugMenuClickListener(private val listView: ListView, private val debugMenu: DebugMenu, private val dialog: AlertDialog, private val fragment: MainFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
        // The adapter is expected to hold SimpleMenuItem objects, and the cast throws if it holds
        // anything else.
        val item = listView.adapter.getItem(position) as SimpleMenuItem
        // These are separate if blocks, not else-if, so every key comparison is evaluated on each
        // tap.
        if (item.key == DebugMenuKeys.getYoServerUrlKey()) {
            debugMenu.setUrl(DebugMenuKeys.getYoServerUrlKey(), "yoserver URL")
            dialog.dismiss()
        }
        if (item.key == DebugMenuKeys.getMapServerUrlKey()) {
            debugMenu.setUrl(DebugMenuKeys.getMapServerUrlKey(), "Map server URL")
            dialog.dismiss()
        }
        if (item.key == DebugMenuKeys.getServerInfoKey()) {
            UrlHelper.show(debugMenu.getHelper().getUrl())
            dialog.dismiss()
        }
        if (item.key == "timeSwipeTutorial") {
            // The dialog is handed to the posted callback instead of being dismissed here.
            debugMenu.getMainController().getThreadController().post(TimeSwipeTutorialCallback(debugMenu, dialog))
        }
        if (item.key == "newLandscapesGuide") {
            // The dialog is dismissed before the guide starts, so the guide is not shown under it.
            dialog.dismiss()
            fragment.getTestController().showGuide()
        }
        if (item.key == "test2") {
            fragment.getTestController().runSecondLocationTest()
            dialog.dismiss()
        }
        if (item.key == "temperatureLeapNotification") {
            AppHost.getTemperatureLeapNotificationController().showTest()
            dialog.dismiss()
        }
        if (item.key == "rainNotification") {
            AppHost.getRainNotificationController().showTest()
            dialog.dismiss()
        }
        if (item.key == "checkShowcaseUpdates") {
            // The worker gets the application context from AppHost, not this fragment.
            CheckShowcaseVersionWorker.schedule(1000L, AppHost.getContext())
            dialog.dismiss()
        }
        if (item.key == "cleanLandscapeCache") {
            debugMenu.cleanLandscapeCache()
            dialog.dismiss()
        }
        if (item.key == "discardUnlimited") {
            debugMenu.discardUnlimited()
            dialog.dismiss()
        }
        if (item.key == "oldLandscapeOrganizer") {
            (fragment as TvFragment).openLandscapeOrganizer(null)
        }
        // Thrown directly out of the click handler so the exception escapes on the UI thread.
        if (item.key == "testCrash") {
            throw IllegalStateException("test-crash")
        }
        if (item.key == "dumpDeviceInfo") {
            // Device details go to Log, while dumpMemory writes to Console.
            Log.log(DeviceInfo.describe())
        }
        if (item.key == "dumpMemory") {
            dumpMemory()
        }
        if (item.key == "dumpOptions") {
            dumpOptions()
        }
        if (item.key == "dumpSpriteTree") {
            dumpSpriteTree()
        }
        if (item.key == "gc") {
            // This only requests a collection, and the runtime may ignore it.
            Runtime.getRuntime().gc()
        }
    }

    private fun dumpSpriteTree() {
        // Posted to the controller's thread, so the dump runs after this click returns.
        debugMenu.getMainController().getThreadController().post(DumpSpriteTreeCallback(debugMenu))
    }

    private fun dumpMemory() {
        // Collection is requested first so the printed stats reflect memory after garbage has been
        // freed, as far as the runtime honours the request.
        System.gc()
        Console.print(MemoryStats.describe())
    }

    private fun dumpOptions() {
        debugMenu.getMainController().getThreadController().post(DumpOptionsCallback())
    }

}
