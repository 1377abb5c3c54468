/*
 * Describes the device in one line from Build fields and the display metrics, e.g. "screen
 * 1080x1920 at 420 dpi".
 */
package device

import android.os.Build
import hostapp.AppHost

object DeviceInfo {
    fun describe(): String {
        val metrics = AppHost.getContext().resources.displayMetrics
        return "device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}), " +
            "screen ${metrics.widthPixels}x${metrics.heightPixels} at ${metrics.densityDpi} dpi"
    }
}
