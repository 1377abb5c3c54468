/*
 * Platform and Threads are one type, with the same main and background controllers.
 */
package core

typealias Platform = Threads
