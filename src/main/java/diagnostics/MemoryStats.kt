/*
 * Reports heap use as total minus free memory, plus the native heap, in whole megabytes rounded
 * down by integer division.
 */
package diagnostics

import android.os.Debug

object MemoryStats {
    fun describe(): String {
        val r = Runtime.getRuntime()
        val mb = 1024 * 1024
        return "memory: heap ${(r.totalMemory() - r.freeMemory()) / mb} of ${r.totalMemory() / mb} MB used (max ${r.maxMemory() / mb} MB), " +
            "native ${Debug.getNativeHeapAllocatedSize() / mb} MB"
    }
}
