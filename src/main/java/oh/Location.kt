/*
 * One stored location row: its id and its JSON text.
 */
package oh

data class Location(val locationId: String, val json: String)
