/*
 * Fetches url with a plain GET on the background thread and keeps the parsed body in json; errors
 * carry url as their details.
 */
package rs.lib.mp.json

import core.Threads
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.RsError
import rs.lib.mp.task.ThreadTask

/** HTTP GET of url on the background thread; the body is parsed into json. */
class JsonDownloadTask(val url: String) : ThreadTask(Threads.background()) {
    var json: JsonElement? = null
    var manual = false

    override fun doRun() {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            val code = connection.responseCode
            // Any status other than 200, even another 2xx, fails as httpError.
            if (code != HttpURLConnection.HTTP_OK) {
                errorFinish(RsError("httpError", "HTTP $code", url))
                return
            }
            json = JsonUtil.parse(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            // Connection, read and parse failures all end here as ioError.
            errorFinish(RsError("ioError", e.toString(), url))
        }
    }
}
