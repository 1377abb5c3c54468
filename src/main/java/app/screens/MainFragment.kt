/*
 * Runs the main screen. onCreate makes the MainController and imports a landscape opened from a
 * VIEW intent. onCreateView builds a status line and one button for each action, and listens for
 * location changes until onDestroyView. Imports pair a LandscapeImportTask with an ImportJob
 * progress dialog. Every dialog opened through show() is tracked, so dismissPopups() closes them
 * all at once.
 */
package app.screens

import android.app.AlertDialog
import android.app.Dialog
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import controller.MainController
import core.DebugFlags
import hostapp.AppHost
import importer.LandscapeImportTask
import landscapeload.LandscapeLoadRequest
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.LocationInfoCache

/** The main screen: the window's landscape and the home location, and a button for each action. */
open class MainFragment : Fragment() {
    /**
     * Set in onCreate, so calling getMainController() before then throws.
     */
    private lateinit var mainController: MainController
    private val testController = TestController(this)
    /**
     * Dialogs opened through show(); dismissPopups() empties the list.
     */
    private val popups = ArrayList<Dialog>()
    private var importJob: Task? = null
    /** The landscape of the last import. */
    private var importLandscape: LandscapeLoadRequest? = null
    /**
     * Null until onCreateView, so updateScreen() before then only skips the text.
     */
    private var status: TextView? = null
    /**
     * Kept in a field so onDestroyView removes the same instance that onCreateView added.
     */
    private val onLocationChange: (Any) -> Unit = { updateScreen() }
    /**
     * Starts true and is true only between onStop and the next onStart.
     */
    var isStopped = true
        private set

    fun getMainController() = mainController

    fun getTestController() = testController

    /** The import's progress, running while its dialog shows. */
    fun getImportJob() = importJob

    fun setImportLandscape(request: LandscapeLoadRequest?) {
        importLandscape = request
    }

    fun getExternalLauncher() = ExternalLauncher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainController = MainController(this)
        val intent = activity.intent
        // Only on first creation, so a recreated fragment does not import the same landscape
        // again; a VIEW intent with no data does nothing.
        if (savedInstanceState == null && intent.action == Intent.ACTION_VIEW) intent.data?.let(::importLandscape)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        status = TextView(activity).also(layout::addView)
        // A linked map keeps the buttons in this order; the debug entry is added last.
        val actions = linkedMapOf(
            "Import landscape" to { startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 1) },
            "Share landscape" to ::shareLandscape,
            "Location test" to testController::runLocationTest,
            "Second location test" to testController::runSecondLocationTest,
            "New landscapes guide" to testController::showGuide,
            "Store listing" to testController::openStoreListing,
            "Comments" to testController::openCommentsLink,
            "Landscape feed" to testController::openLandscapeFeed)
        // Only debuggable builds get the debug menu button.
        if (DebugFlags.isDebug) actions["Debug menu"] = { DebugMenu(this).show() }
        for ((title, action) in actions) layout.addView(Button(activity).apply { text = title; setOnClickListener { action() } })
        // Removed again in onDestroyView, so a destroyed view is not updated.
        YoModel.locationManager.onChange.add(onLocationChange)
        updateScreen()
        return ScrollView(activity).apply { addView(layout) }
    }

    override fun onDestroyView() {
        YoModel.locationManager.onChange.remove(onLocationChange)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that carries a URI starts an import; a cancelled picker returns no data, and
        // then nothing happens.
        data?.data?.let(::importLandscape)
    }

    /** Shows what the window holds: its landscape and the home location. */
    fun updateScreen() {
        val url = mainController.getWindowController().getModel().getLandscapeModel().landscape?.url
        val manager = YoModel.locationManager
        // The home name shows only once the manager has started and no load task is running;
        // before that, or with no cached info, the screen reads "loading".
        val home = if (manager.isStarted && manager.getLoadTask()?.isRunning != true) LocationInfoCache.getOrNull(manager.resolveHomeId())?.serverInfo?.name else null
        // For example, with no landscape and the manager still loading, the text is "Landscape:
        // none" and "Location: loading".
        status?.text = "Landscape: ${url ?: "none"}\nLocation: ${home ?: "loading"}"
    }

    /** Copies the landscape at [uri] into storage and makes it the window's landscape. */
    fun importLandscape(uri: Uri) {
        val task = LandscapeImportTask(uri)
        // Started first, so the progress dialog is up before the import begins.
        val job = ImportJob(task).apply { start() }
        importJob = job
        task.onFinishSignal.addListener(LandscapeImportListener(task, this))
        // The progress ends with the import whatever its outcome; the listener ends it only on success.
        task.onFinishSignal.add { job.cancel() }
        // Started last, so both finish listeners are in place before the task can finish.
        task.start()
    }

    private fun shareLandscape() {
        // With no current landscape there is nothing to share, and nothing happens.
        val url = mainController.getWindowController().getModel().getLandscapeModel().landscape?.url ?: return
        // The landscape's id is the URL's last path segment.
        val task = LandscapeShareTask(LandscapeInfo(url.substringAfterLast('/')))
        // Opens the chooser only when the task succeeds and produced an intent.
        task.onFinishSignal.add { if (task.isSuccess) task.shareIntent?.let { startActivity(Intent.createChooser(it, "Share landscape")) } }
        task.start()
    }

    /** Shows a dialog that dismissPopups() closes. */
    fun show(builder: AlertDialog.Builder): AlertDialog = builder.show().also { popups += it }

    fun dismissPopups() {
        // Clearing the list after dismissing means a later call does not dismiss these dialogs
        // again.
        popups.forEach(Dialog::dismiss)
        popups.clear()
    }

    /** The import's progress dialog; cancelling it cancels the import. */
    private inner class ImportJob(task: Task) : Task() {
        private val dialog = ProgressDialog(activity).apply {
            setMessage("Importing landscape…")
            setOnCancelListener { task.cancel() }
        }

        override fun doStart() = dialog.show()

        override fun doFinish(e: TaskEvent) = dialog.dismiss()
    }
}

/** Opens store pages and links in other apps. */
class ExternalLauncher {
    fun openStorePage(pkg: String, referrer: String?) = UrlHelper.show("market://details?id=$pkg" + (referrer?.let { "&referrer=" + Uri.encode(it) } ?: ""))

    fun openUrl(url: String) = UrlHelper.show(url)
}

object UrlHelper {
    /** Opens [url] in the app that views it. */
    fun show(url: String) = AppHost.getContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
