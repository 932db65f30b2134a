package com.garterel.exuno

import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition

/**
 * A Data Collector that also describes the results it returns.
 */
interface ISelfDescribingDataCollector : IDataCollector {

    fun describeTestConnectionResult(): ITestConnectionResultDefinition

    fun describeCollectionResult(): ICollectionResultDefinition

}
