/*
 * Exposes core.Log under the platform package as Log.
 */
package platform

typealias Log = core.Log
