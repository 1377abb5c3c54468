/*
 * Parses JSON text and reads typed fields, turning a null node, a missing key or a wrong type into
 * null.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

object JsonUtil {
    @JvmStatic
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    /**
     * Throws unless the text is a JSON object.
     */
    @JvmStatic
    fun parseObject(text: String): JsonObject = parse(text).jsonObject

    /**
     * A number gives its text, e.g. 5 gives "5"; a JSON null gives null.
     */
    @JvmStatic
    fun getString(node: JsonObject?, key: String): String? = (node?.get(key) as? JsonPrimitive)?.contentOrNull

    @JvmStatic
    fun getObject(node: JsonObject?, key: String): JsonObject? = node?.get(key) as? JsonObject

    @JvmStatic
    fun getArray(node: JsonObject?, key: String): JsonArray? = node?.get(key) as? JsonArray

    /**
     * A null node gives the text "null".
     */
    @JvmStatic
    fun dump(node: JsonElement?): String = node.toString()
}
