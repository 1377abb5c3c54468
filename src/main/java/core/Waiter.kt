/*
 * Posts a check one second later on the main looper and calls back only if waiting is still true
 * then; each start() posts another check.
 */
package core

import android.os.Handler
import android.os.Looper

/** While waiting, calls back on the main thread once the delay has passed. */
class Waiter(private val callback: () -> Unit) {
    private var waiting = false
    private val delayMs = 1000L

    fun setWaiting(value: Boolean) {
        waiting = value
    }

    fun start() {
        Handler(Looper.getMainLooper()).postDelayed({ if (waiting) callback() }, delayMs)
    }
}
