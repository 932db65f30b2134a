package com.garterel.exuno.result

import com.garterel.exuno.logging.ExUnoLogger

/**
 * Traces a value of another metric that differs from this one.
 */
internal val traceMismatch: (String, Any?) -> Unit = { type, value ->
    ExUnoLogger.get()?.let { logger ->
        if (logger.isTraceEnabled) {
            // Only formatted when a logger exists and trace level is enabled.
            logger.trace("Other Metric has a different $type value: $value")
        }
    }
}
