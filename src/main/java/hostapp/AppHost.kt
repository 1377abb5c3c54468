/*
 * Holds the app-wide context, which setContext must supply before the getters run, and hands out
 * the stored options and the two notification controllers with fixed ids.
 */
package hostapp

import android.content.Context
import android.content.SharedPreferences

/** The running app's context and its stored settings. */
object AppHost {
    private var context: Context? = null
    private val temperatureLeap = NotificationController(1, "temperature_leap", "Temperature leap")
    private val rain = NotificationController(2, "rain", "Rain")

    /**
     * Throws until setContext has run; getContextOrNull lets callers check first.
     */
    fun getContext(): Context = context ?: throw IllegalStateException("app context not set")

    fun getContextOrNull(): Context? = context

    fun setContext(value: Context) {
        // Keeps the application context so that a passed Activity is not held, and falls back to
        // value when that is null.
        context = value.applicationContext ?: value
    }

    fun getOptions(): SharedPreferences = getContext().getSharedPreferences("options", Context.MODE_PRIVATE)

    fun getTemperatureLeapNotificationController() = temperatureLeap

    fun getRainNotificationController() = rain
}
