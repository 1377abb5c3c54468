/*
 * Joins clock milliseconds with an atomic counter, so tokens made in the same millisecond differ.
 */
package cache

import java.util.concurrent.atomic.AtomicInteger

object CacheBuster {
    private val counter = AtomicInteger()

    fun token(): String = "${System.currentTimeMillis()}_${counter.incrementAndGet()}"
}
