/*
 * Reads the debuggable bit from the app context's flags; enabled always returns the same value as
 * isDebug.
 */
package core

import android.content.pm.ApplicationInfo
import hostapp.AppHost

/** True when the app is debuggable; false with no app running. */
object DebugFlags {
    val isDebug: Boolean
        get() = (AppHost.getContextOrNull()?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0

    val enabled: Boolean get() = isDebug
}
