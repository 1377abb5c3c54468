/*
 * Gives fixed key strings for the debug menu's server url and server info entries.
 */
package ui

object DebugMenuKeys {
    fun getYoServerUrlKey() = "yoserver_url"

    fun getMapServerUrlKey() = "map_server_url"

    fun getServerInfoKey() = "server_info"
}
