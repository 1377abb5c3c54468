package yo.lib.mp.model.server

import hostapp.AppHost
import java.util.UUID
import ui.DebugMenuKeys

/** The app's web server, at the URL kept in the yoserver URL setting (by default on this machine). */
object YoServer {
    const val DEFAULT_URL = "http://localhost:8095/"
    var version = 2

    /** An unset or empty setting means [DEFAULT_URL]. */
    val baseUrl: String
        get() = AppHost.getOptions().getString(DebugMenuKeys.getYoServerUrlKey(), null).orEmpty().ifEmpty { DEFAULT_URL }.trimEnd('/') + "/"

    fun formatBaseUrlForWorldRequest(): StringBuilder = StringBuilder(baseUrl).append("api/world?v=").append(version)

    /** The client id is made once and kept in the settings. */
    fun formatClientIdPostfix(): String {
        // Every call gives the same id once it is stored, and the result starts with "&" so it can
        // follow an existing query.
        val options = AppHost.getOptions()
        val id = options.getString("client_id", null) ?: UUID.randomUUID().toString().also { options.edit().putString("client_id", it).apply() }
        return "&cid=$id"
    }
}
