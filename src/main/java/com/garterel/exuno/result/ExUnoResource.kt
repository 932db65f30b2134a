package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ToStringUtils

/**
 * A collected resource with its metrics and events. Its [uniqueId] comes from its type and the
 * values of its KEY metrics; without a name given, the name comes from the key values.
 */
class ExUnoResource(override val type: String, val label: String, private val givenName: String?, metrics: Collection<IMetric>) : IResource {

    private val metricsByType = LinkedHashMap<String, IMetric>()
    private val events = ArrayList<IResourceEvent>()

    init {
        metrics.forEach { addMetric(it) }
    }

    constructor(type: String, label: String, identifier: IMetric) : this(type, label, null, listOf(identifier))

    constructor(type: String, label: String, keys: ArrayList<IMetric>) : this(type, label, null, keys)

    private val keyMetrics: List<IMetric>
        get() = metricsByType.values.filter { it.metricClass == ExUnoMetricClass.KEY }.sortedBy { it.type }

    override val name: String
        get() = givenName ?: keyMetrics.joinToString(" ") { it.stringValue }

    override val uniqueId: String
        get() = keyMetrics.joinToString(",", prefix = "$type:") { "${it.type}=${it.stringValue}" }

    override val metrics: Collection<IMetric> get() = metricsByType.values

    override fun hasMetric(type: String): Boolean = type in metricsByType

    override fun getMetric(type: String): IMetric? = metricsByType[type]

    override fun getMetricStringValue(type: String): String? = metricsByType[type]?.stringValue

    /**
     * A metric of a type the resource already has replaces the earlier one.
     */
    fun addMetric(metric: IMetric) {
        metricsByType[metric.type] = metric
    }

    fun removeMetric(type: String) {
        metricsByType.remove(type)
    }

    fun addEvent(event: IResourceEvent) {
        events += event
    }

    override fun toString(): String = buildString {
        append(ToStringUtils.sectionHeader("$label: $name"))
        append("\n  id: ").append(uniqueId)
        metricsByType.values.forEach { append("\n  ").append(it) }
        events.forEach { append("\n  event: ").append(it) }
    }

}
