/*
 * Exposes core.Threads under the platform package as App.
 */
package platform

typealias App = core.Threads
