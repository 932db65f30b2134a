package com.garterel.exuno.common

/**
 * A KEY metric identifies its resource; a METRIC only describes it.
 */
enum class ExUnoMetricClass {
    KEY,
    METRIC
}
