/*
 * The item's string form is the title alone; the key never shows in it.
 */
package ui

/** A menu's item: what it does ([key]) and what it shows. */
class SimpleMenuItem(val key: String, val title: String) {
    override fun toString() = title
}
