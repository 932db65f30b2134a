package com.garterel.exuno.definition

import com.garterel.exuno.common.ExUnoErrorData
import com.garterel.exuno.common.ExUnoErrorSeverity

/**
 * A type of error a Data Collector reports; [buildMessage] turns its occurrences into one message.
 */
open class ErrorDefinition(val type: String?, val typeLabel: String?) {

    var severity: ExUnoErrorSeverity? = null

    open fun buildMessage(errorData: Collection<ExUnoErrorData>): String = errorData.mapNotNull { it.text }.joinToString("\n")

}
