package com.garterel.exuno.common

import com.garterel.exuno.logging.ExUnoLogger

/**
 * Executes the given [block] with the provided [parameterValue] if it is not null.
 * Otherwise, outputs a warning to the Ex Uno Logger.
 */
internal inline fun <ParameterValue> whenParameterNotNull(parameterValue: ParameterValue?, parameterName: String, outcome: String, crossinline block: (ParameterValue) -> Unit) {
    if (parameterValue == null) {
        // Without a logger the null is dropped silently; the warning is only built when warn level
        // is enabled.
        ExUnoLogger.get()?.let { exUnoLogger ->
            if (exUnoLogger.isWarnEnabled) {
                exUnoLogger.warn("Parameter $parameterName was null; $outcome")
            }
        }
    } else {
        block(parameterValue)
    }
}
