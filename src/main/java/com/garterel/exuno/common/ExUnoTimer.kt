package com.garterel.exuno.common

import com.garterel.exuno.logging.ExUnoLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Times labelled steps: [logSecondsSince] logs the seconds since [captureTime] was called with the
 * same label.
 */
object ExUnoTimer {

    private val startTimes = ConcurrentHashMap<String, Long>()

    @JvmStatic
    fun captureTime(label: String) {
        startTimes[label] = System.nanoTime()
    }

    @JvmStatic
    fun logSecondsSince(label: String) {
        val start = startTimes.remove(label)
        if (start == null) {
            ExUnoLogger.debug("No time was captured for '$label'")
        } else {
            ExUnoLogger.debug("'$label' took ${(System.nanoTime() - start) / 1e9} seconds")
        }
    }

}
