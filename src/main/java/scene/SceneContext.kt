/*
 * Gathers a scene's inputs. Each context makes its own AudioDevice and info-change signal, and
 * getLoader returns the loader as given, null included.
 */
package scene

import rs.lib.mp.event.Signal
import rs.lib.mp.task.LoadTask
import sound.AudioDevice
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * What a scene works in: its loader (none when nothing is to load), the display [scale], the
 * weather's [windSpeed] (m/s), the audio device, and the landscape info changes.
 */
class SceneContext(private val loader: LoadTask.Loader? = null, val scale: Float = 1f, val windSpeed: Float = 0f) {
    val audio = AudioDevice()
    val onInfoChange = Signal<LandscapeInfoDelta>()

    fun getLoader(): LoadTask.Loader? = loader
}
