/*
 * Robolectric helpers that launch the app and find, click and read views and dialogs by walking
 * the view tree.
 */
package app.screens

import android.content.*
import android.os.Looper
import android.view.*
import android.widget.*
import app.MainActivity
import java.io.*
import java.time.Duration
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testutil.resetApp
import testutil.runUntil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager

/** Starts the app as a new process would (the location manager loads afresh); returns its main screen. */
fun launchApp(intent: Intent? = null): MainFragment {
    resetApp()
    // YoModel's manager outlives each launch, and its class only ever sets started to true, so
    // reflection turns it back off.
    LocationManager::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(YoModel.locationManager, false)
    YoModel.locationManager.clear()
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    // Waits until the manager's load task is unset before handing back the screen.
    runUntil { YoModel.locationManager.getLoadTask() == null }
    return activity.fragmentManager.findFragmentById(android.R.id.content) as MainFragment
}

/** Runs the main looper's work due within [ms]. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun printed(block: () -> Unit): String {
    val out = System.out
    // Autoflush makes every println reach the buffer, and the finally restores System.out even if
    // block throws.
    val buffer = ByteArrayOutputStream().also { System.setOut(PrintStream(it, true)) }
    try { block() } finally { System.setOut(out) }
    return buffer.toString()
}

fun MainFragment.landscapeUrl() = getMainController().getWindowController().getModel().getLandscapeModel().landscape?.url

/**
 * Pre-order and depth first: a view comes before its children.
 */
fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

fun View.texts() = tree().filterIsInstance<TextView>().map { it.text.toString() }

/**
 * Throws NoSuchElementException when no button has exactly this text.
 */
fun MainFragment.click(title: String) = view!!.tree().filterIsInstance<Button>().first { it.text == title }.performClick()

fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

/**
 * Throws unless the dialog has exactly one ListView.
 */
fun android.app.Dialog.list() = window!!.decorView.tree().filterIsInstance<ListView>().single()
