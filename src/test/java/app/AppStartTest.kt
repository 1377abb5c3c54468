/*
 * Checks a fresh launch by reading the main screen's texts and renders its view tree to a PNG that
 * can be inspected.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import app.screens.launchApp
import app.screens.texts
import java.io.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*

/** The start command: launches the app, prints what the main screen shows and saves target/main-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun showsMainScreen() {
        val root = launchApp().activity.window.decorView
        val texts = root.texts()
        println("screen:\n" + texts.joinToString("\n"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // One TextView must hold both lines, and a failure message shows every text on the screen.
        assertTrue(texts.toString(), "Landscape: none\nLocation: Prague" in texts && "Debug menu" in texts)
    }
}
