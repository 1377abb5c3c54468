/*
 * Lets village code use core.Log under this package's name; it is the same type.
 */
package village.debug

typealias Log = core.Log
