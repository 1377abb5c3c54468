/*
 * Prints each message with println, adding the level or tag first, e.g. w("low") prints "W: low".
 * error and logError go through e, print through log, and printTagged through logTagged.
 */
package core

/**
 * The app's one log; every other log name points here. Lines go to stdout, so they show the same
 * under Robolectric, in a plain JVM and in the README's commands.
 */
object Log {
    fun log(message: String) = println(message)
    fun i(message: String) = println("I: $message")
    fun w(message: String) = println("W: $message")
    fun e(message: String) = println("E: $message")
    fun error(message: String) = e(message)
    fun logError(message: String) = e(message)
    fun logTagged(tag: String, message: String) = println("$tag: $message")
    fun print(message: String) = log(message)
    fun printTagged(tag: String, message: String) = logTagged(tag, message)
}
