/*
 * Checks a ConnectionInfo against its parameters, returning a test connection result.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ITestConnectionResult

interface IConnectionInfoDefinition {
    fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult
}
