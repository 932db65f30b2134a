/*
 * One pass-or-fail check with its name, description and message.
 */
package com.garterel.exuno.result

interface ITestResult {
    val name: String
    val description: String
    val passed: Boolean
    val message: String?
}
