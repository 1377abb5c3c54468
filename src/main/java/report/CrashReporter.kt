/*
 * Exposes errors.ErrorReporter in this package as CrashReporter.
 */
package report

typealias CrashReporter = errors.ErrorReporter
