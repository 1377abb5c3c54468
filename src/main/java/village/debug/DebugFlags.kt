/*
 * Lets village code use core.DebugFlags under this package's name; it is the same type.
 */
package village.debug

typealias DebugFlags = core.DebugFlags
