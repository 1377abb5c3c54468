/*
 * Uses String.hashCode, so different names can share a hash: "Aa" and "BB" both give 2112.
 */
package naming

/** Display objects are found by the hash of their name. */
object NameHash {
    @JvmStatic
    fun fromString(name: String): Int = name.hashCode()
}
