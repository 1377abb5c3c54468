/*
 * Exposes core.Log under the platform package as Console.
 */
package platform

typealias Console = core.Log
