package com.garterel.exuno.definition

import com.garterel.exuno.common.ToStringUtils
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult

/**
 * The parameters a Data Collector's connection info takes.
 */
class ConnectionInfoDefinition : IConnectionInfoDefinition {

    private val parameters = ArrayList<ParameterDefinition>()

    fun with(parameter: ParameterDefinition): ConnectionInfoDefinition = apply { parameters += parameter }

    /**
     * A required parameter that is missing or blank fails, and so does a given value that is not
     * in the form its definition accepts. An optional parameter left out passes.
     */
    override fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult {
        val result = ExUnoTestConnectionResult()
        for (parameter in parameters) {
            val name = "'${parameter.key}' is valid"
            val value = connectionInfo.get(parameter.key)
            if (value.isNullOrBlank()) {
                if (parameter.required) {
                    result.addCriticalResult(name, parameter.label, false, "'${parameter.key}' (${parameter.label}) is required")
                }
                continue
            }
            val problem = parameter.problemWith(value)
            result.addCriticalResult(name, parameter.label, problem == null, problem ?: "'${parameter.key}' was given")
        }
        return result
    }

    override fun toString(): String = buildString {
        append(ToStringUtils.fullHeader("Connection Info Definition"))
        parameters.forEach { append("\n  ").append(it) }
    }

}
