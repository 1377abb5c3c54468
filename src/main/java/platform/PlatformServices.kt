/*
 * Exposes core.Threads under the platform package as PlatformServices.
 */
package platform

typealias PlatformServices = core.Threads
