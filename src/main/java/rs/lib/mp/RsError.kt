/*
 * An error value; one-argument errors get the id "error", and toString drops null details.
 */
package rs.lib.mp

class RsError(val id: String, val message: String, val details: String? = null) {
    constructor(message: String) : this("error", message)

    override fun toString(): String = "RsError(id=$id, message=$message" + (details?.let { ", details=$it" } ?: "") + ")"
}
