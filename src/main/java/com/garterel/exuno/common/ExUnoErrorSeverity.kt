/*
 * Error severity levels; FATAL is the only one defined.
 */
package com.garterel.exuno.common

enum class ExUnoErrorSeverity {
    FATAL
}
