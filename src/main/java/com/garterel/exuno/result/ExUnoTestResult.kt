/*
 * One named check; toString indents each further line of the message by four spaces.
 */
package com.garterel.exuno.result

class ExUnoTestResult(
    override val name: String,
    override val description: String,
    override val passed: Boolean,
    override val message: String?
) : ITestResult {

    override fun toString(): String = "${if (passed) "PASSED" else "FAILED"} $name: ${message?.replace("\n", "\n    ")}"

}
