/*
 * A metric read through its string value, with label, class, unit and tag set.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit

interface IMetric {
    val type: String
    val label: String
    val stringValue: String
    val metricClass: ExUnoMetricClass
    val unit: ExUnoUnit
    val tags: Set<String>

    fun hasTag(tag: String): Boolean
}
