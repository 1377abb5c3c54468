/*
 * Builds the debug menu dialog and the actions its items lead to. show() lists keyed items in a
 * ListView inside a dialog opened through the fragment, so the fragment's dismissPopups() also
 * closes it. It then hands the list, menu, dialog and fragment to DebugMenuClickListener. The
 * other methods and the Runnable classes are the actions: editing URLs, clearing the cache and the
 * purchase flag, starting a forced guide, and printing the options or the display tree to the
 * console.
 */
package app.screens

import android.app.AlertDialog
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import hostapp.AppHost
import platform.Console
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import storage.LandscapeStorage
import ui.DebugMenuKeys
import ui.SimpleMenuItem
import yo.lib.mp.model.server.YoServer
import guide.Guide
import yo.tv.TvFragment

/** The debug build's menu: a dialog listing every item DebugMenuClickListener handles. */
class DebugMenu(private val fragment: MainFragment) {
    /**
     * Made once per menu, so every item's action gets the same helper.
     */
    private val helper = Helper()

    fun getMainController() = fragment.getMainController()

    fun getHelper() = helper

    fun show(): AlertDialog {
        // Each pair is the key the click listener acts on and the label shown; the list order is
        // the menu order.
        val items = listOf(DebugMenuKeys.getYoServerUrlKey() to "yoserver URL", DebugMenuKeys.getMapServerUrlKey() to "Map server URL",
            DebugMenuKeys.getServerInfoKey() to "Server info", "timeSwipeTutorial" to "Time swipe tutorial",
            "newLandscapesGuide" to "New landscapes guide", "test2" to "Second location test",
            "temperatureLeapNotification" to "Temperature leap notification", "rainNotification" to "Rain notification",
            "checkShowcaseUpdates" to "Check showcase updates", "cleanLandscapeCache" to "Clean landscape cache",
            "discardUnlimited" to "Discard unlimited", "oldLandscapeOrganizer" to "Landscape organizer", "testCrash" to "Test crash",
            "dumpDeviceInfo" to "Dump device info", "dumpMemory" to "Dump memory", "dumpOptions" to "Dump options",
            "dumpSpriteTree" to "Dump sprite tree", "gc" to "GC")
            // The organizer item opens TvFragment's organizer, so only a television lists it.
            .filter { it.first != "oldLandscapeOrganizer" || fragment is TvFragment }.map { SimpleMenuItem(it.first, it.second) }
        // The list is built before the dialog so it can be the dialog's view.
        val list = ListView(fragment.activity)
        list.adapter = ArrayAdapter(fragment.activity, android.R.layout.simple_list_item_1, items)
        val dialog = fragment.show(AlertDialog.Builder(fragment.activity).setTitle("Debug").setView(list))
        // Set after the dialog exists, so the listener can be given the dialog and dismiss it.
        list.onItemClickListener = DebugMenuClickListener(list, this, dialog, fragment)
        return dialog
    }

    /** Edits the URL stored under [key] in a dialog. */
    fun setUrl(key: String, title: String) {
        val options = AppHost.getOptions()
        val edit = EditText(fragment.activity)
        // A key with no stored value opens the editor empty.
        edit.setText(options.getString(key, ""))
        // Only OK writes the text, and an empty text is stored as it is; cancelling leaves the
        // stored URL unchanged.
        fragment.show(AlertDialog.Builder(fragment.activity).setTitle(title).setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ -> options.edit().putString(key, edit.text.toString()).apply() })
    }

    fun cleanLandscapeCache() {
        // Deletes what the cache folder holds but keeps the folder; listFiles() gives null when
        // the folder is missing, and then nothing happens.
        LandscapeStorage.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Forgets the stored "unlimited" purchase; billing is not rebuilt, so nothing restores it. */
    fun discardUnlimited() = AppHost.getOptions().edit().remove("unlimited").apply()

    class Helper {
        /** The yoserver's info page. */
        fun getUrl() = YoServer.baseUrl + "info"
    }
}

/**
 * Shows the time swipe guide again, even after the user has seen it, and closes the debug menu.
 */
internal class TimeSwipeTutorialCallback(private val debugMenu: DebugMenu, private val dialog: AlertDialog) : Runnable {
    override fun run() {
        val controller = debugMenu.getMainController().getGuideController()
        val guide = Guide(controller, "guide_time_swipe", "Time swipe", "Swipe the landscape left or right to move through the day's weather.")
        // Forced, the guide skips the seen-once check in startGuide.
        guide.forced = true
        controller.startGuide(guide)
        dialog.dismiss()
    }
}

/** Prints the settings, one a line. */
internal class DumpOptionsCallback : Runnable {
    /**
     * Sorted by key, with a header line, e.g. {b=2, a=1} prints "options:", "a=1", "b=2"; with no
     * options only the header prints.
     */
    override fun run() = Console.print(AppHost.getOptions().all.toSortedMap().entries.joinToString("\n", "options:\n") { "${it.key}=${it.value}" })
}

/** Prints the window stage's display tree, one line an object, children indented. */
internal class DumpSpriteTreeCallback(private val debugMenu: DebugMenu) : Runnable {
    /**
     * Starts at the stage's root with no indent; each level down adds two spaces.
     */
    override fun run() = dump(debugMenu.getMainController().getWindowController().stage, "")

    private fun dump(o: DisplayObject, indent: String) {
        // For example, the stage's landscape child prints as "  landscape (DisplayContainer) x=0.0
        // y=0.0", followed by " hidden" if it is invisible.
        Console.print("$indent${o.name} (${o.javaClass.simpleName}) x=${o.x} y=${o.y}" + if (o.isVisible) "" else " hidden")
        (o as? DisplayContainer)?.children?.forEach { dump(it, "$indent  ") }
    }
}
