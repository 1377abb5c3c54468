/*
 * Lets this package refer to core.Log under the name Log.
 */
package logging

typealias Log = core.Log
