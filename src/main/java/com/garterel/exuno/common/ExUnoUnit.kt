package com.garterel.exuno.common

/**
 * The unit of a metric's value.
 */
enum class ExUnoUnit {
    UNITLESS,
    PERCENT,
    SECONDS,
    MICROSECONDS,
    BYTES,
    MBS,
    GBS
}
