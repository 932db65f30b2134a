/*
 * A metric whose value can be any object and is shown through stringValue. Its class defaults to
 * METRIC and its unit to UNITLESS. Tags sit in an insertion-ordered set, so a tag added twice is
 * kept once. The with methods return this for chaining, while the add methods return nothing.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit
import java.math.BigDecimal

/**
 * A metric of a resource. The value is a String, BigInteger, BigDecimal, Boolean or Int.
 */
class ExUnoMetric @JvmOverloads constructor(
    override val type: String,
    override val label: String,
    var value: Any,
    override val metricClass: ExUnoMetricClass = ExUnoMetricClass.METRIC,
    override var unit: ExUnoUnit = ExUnoUnit.UNITLESS
) : IMetric {

    private val tagSet = LinkedHashSet<String>()

    /**
     * A copy of [other], tags included, that can be changed on its own.
     */
    constructor(other: IMetric) : this(other.type, other.label, (other as? ExUnoMetric)?.value ?: other.stringValue, other.metricClass, other.unit) {
        // Takes the raw value from another ExUnoMetric but only the string value from any other
        // IMetric, then copies the tags into this metric's own set.
        tagSet += other.tags
    }

    /**
     * BigDecimal goes through toPlainString, so 1E+3 reads as 1000 rather than in exponent form.
     */
    override val stringValue: String
        get() = value.let { if (it is BigDecimal) it.toPlainString() else it.toString() }

    override val tags: Set<String> get() = tagSet

    override fun hasTag(tag: String): Boolean = tag in tagSet

    fun withUnits(unit: ExUnoUnit): ExUnoMetric = apply { this.unit = unit }

    fun withTag(tag: String): ExUnoMetric = apply { tagSet += tag }

    fun withTags(tags: Set<String>): ExUnoMetric = apply { tagSet += tags }

    fun addTag(tag: String) {
        tagSet += tag
    }

    fun addTags(tags: Collection<String>) {
        tagSet += tags
    }

    override fun toString(): String = buildString {
        append("$label ($type): $stringValue")
        if (unit != ExUnoUnit.UNITLESS) append(" $unit")
        if (metricClass == ExUnoMetricClass.KEY) append(" [key]")
        if (tagSet.isNotEmpty()) append(" tags=$tagSet")
    }

}
