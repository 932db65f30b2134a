/*
 * Gathers the checks of a connection test or a validation into critical and optional lists. Only
 * critical results decide failed(); optional ones are kept for the report. The add overloads build
 * an ExUnoTestResult, and any overload given an exception marks its result failed.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.ToStringUtils

/**
 * The critical and optional results of a connection test or a validation.
 */
class ExUnoTestConnectionResult : ITestConnectionResult {

    private val criticalResults = ArrayList<ITestResult>()
    private val optionalResults = ArrayList<ITestResult>()

    /**
     * With no critical results this is false, so an empty result counts as passed.
     */
    override fun failed(): Boolean = criticalResults.any { !it.passed }

    fun addCriticalResult(result: ITestResult) {
        criticalResults += result
    }

    fun addCriticalResult(name: String, description: String, passed: Boolean, message: String?) =
        addCriticalResult(ExUnoTestResult(name, description, passed, message))

    fun addCriticalResult(name: String, description: String, exception: Exception) =
        addCriticalResult(name, description, false, exception.message)

    /**
     * Appends the exception's simple class name, as in "timed out (SocketTimeoutException)"; the
     * exception's own message is not used.
     */
    fun addCriticalResult(name: String, description: String, message: String?, exception: Exception) =
        addCriticalResult(name, description, false, "$message (${exception.javaClass.simpleName})")

    fun addOptionalResult(result: ITestResult) {
        optionalResults += result
    }

    fun addOptionalResult(name: String, description: String, passed: Boolean, message: String?) =
        addOptionalResult(ExUnoTestResult(name, description, passed, message))

    override fun toString(): String = buildString {
        append(ToStringUtils.fullHeader("Test Connection Result"))
        append("\n").append(if (failed()) "FAILED" else "PASSED")
        criticalResults.forEach { append("\n  critical: ").append(it) }
        optionalResults.forEach { append("\n  optional: ").append(it) }
    }

}
