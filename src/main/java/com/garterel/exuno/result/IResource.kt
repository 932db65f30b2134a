/*
 * A collected resource: type, display name, unique id and metrics, each metric found by its type.
 */
package com.garterel.exuno.result

interface IResource {
    val type: String
    val name: String
    val uniqueId: String
    val metrics: Collection<IMetric>

    fun hasMetric(type: String): Boolean

    fun getMetric(type: String): IMetric?

    fun getMetricStringValue(type: String): String?
}
