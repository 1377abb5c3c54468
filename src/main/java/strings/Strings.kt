/*
 * For example, get("menu_share") returns "menu_share" unchanged.
 */
package strings

/** The app's texts by key; there are no translations, so a text is its key. */
object Strings {
    fun get(key: String): String = key
}
