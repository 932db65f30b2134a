package com.garterel.exuno

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult

/**
 * A Data Collector as the Ex Uno platform loads it: it names itself, describes and checks its
 * connection info, tests the connection and collects.
 */
interface IDataCollector {

    val collectorType: String
    val collectorVersion: String
    val collectorLabel: String
    val collectorDescription: String

    /**
     * Null when the collector gives no endpoint description.
     */
    val endpointDescription: String?

    fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult

    @Throws(ExUnoException::class)
    fun collect(connectionInfo: ConnectionInfo): ICollectionResult

    fun describeConnectionInfo(): IConnectionInfoDefinition

    fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult

}
