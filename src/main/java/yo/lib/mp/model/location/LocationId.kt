/*
 * Puts location ids in one form: null or blank gives null, all digits get the "gn:" prefix
 * ("1613491" becomes "gn:1613491"), and anything else stays as it is.
 */
package yo.lib.mp.model.location

/** Location ids come with and without the "gn:" prefix; the normal form has it. */
object LocationId {
    private const val PREFIX = "gn:"

    @JvmStatic
    fun normalizeIdOrNull(id: String?): String? {
        if (id.isNullOrBlank()) return null
        return if (id.all { it.isDigit() }) PREFIX + id else id
    }

    @JvmStatic
    fun normalizeId(id: String): String = normalizeIdOrNull(id) ?: throw IllegalArgumentException("bad location id \"$id\"")
}
