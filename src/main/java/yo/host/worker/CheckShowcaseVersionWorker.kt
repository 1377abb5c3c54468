/*
 * After the delay, on the main looper, downloads JSON from the showcase_version endpoint under
 * YoServer.baseUrl. It compares the version it reads with the value stored under KEY. Only a
 * non-null version that differs is written and logged. A null json or a null version leaves the
 * stored value as it is.
 */
package yo.host.worker

import android.content.Context
import android.os.Handler
import core.Log
import hostapp.AppHost
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.server.YoServer

/**
 * Asks the yoserver for the showcase version after a delay and keeps a changed one in the
 * settings. androidx.work is not available: a main-thread Handler runs it.
 */
object CheckShowcaseVersionWorker {
    const val KEY = "showcase_version"

    fun schedule(delayMs: Long, context: Context) {
        Handler(context.mainLooper).postDelayed({
            val task = JsonDownloadTask(YoServer.baseUrl + "api/showcase_version")
            task.onFinishSignal.add {
                val version = task.json?.let { JsonUtil.getString(it.jsonObject, "version") }
                val options = AppHost.getOptions()
                if (version != null && version != options.getString(KEY, null)) {
                    options.edit().putString(KEY, version).apply()
                    Log.log("showcase version changed: $version")
                }
            }
            task.start()
        }, delayMs)
    }
}
