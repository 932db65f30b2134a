/*
 * Implements the self-describing data collector. Its identity values come from
 * DataCollectorProperties, connection testing goes to Tester, and collection goes to a new
 * Collector on each call. describeConnectionInfo builds the connection parameter definitions, and
 * validateConnectionInfo checks incoming connection info against that same description. Describing
 * the test-connection result is not supported and throws.
 */
package com.garterel.nimble.storage

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult

class DataCollector : ISelfDescribingDataCollector {

   override val collectorType = DataCollectorProperties.DATA_COLLECTOR_TYPE
   override val collectorVersion = DataCollectorProperties.DATA_COLLECTOR_VERSION
   override val collectorLabel = DataCollectorProperties.DATA_COLLECTOR_LABEL
   override val collectorDescription = DataCollectorProperties.DATA_COLLECTOR_DESCRIPTION
   override val endpointDescription = DataCollectorProperties.DATA_COLLECTOR_ENDPOINT_DESCRIPTION

	override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
		return Tester.testConnection(connectionInfo)
	}

	@Throws(ExUnoException::class)
	override fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
		// A new Collector is built for every collect call, so no Collector instance is reused
		// between runs.
		return Collector().collect(connectionInfo)
	}

   override fun describeTestConnectionResult(): ITestConnectionResultDefinition {
      // Callers asking for a test-connection result description always get
      // UnsupportedOperationException.
      throw UnsupportedOperationException()
   }

   override fun describeConnectionInfo(): IConnectionInfoDefinition {
      return ConnectionInfoDefinition().apply {
         // Username and password are not marked optional, unlike every parameter from REST Port
         // onward.
         with(ParameterDefinition("username", "Username"))

         with(ParameterDefinition("password", "Password").apply { asSensitive() })

         // The hostname may be given as IPv4, IPv6, a short name or a fully qualified name.
         with(HostnameParameterDefinition("hostname", "Hostname").apply {
            acceptIpv4()
            acceptIpv6()
            acceptShortName()
            acceptFqdn()
         })

         with(PortParameterDefinition("rest_port", "REST Port").apply { asOptional() })

         with(ParameterDefinition("snmp_version", "SNMP Version").apply {
            asOptional()
         })

         with(ParameterDefinition("community_string", "Community String").apply {
            asOptional()
            asSensitive()
         })

         with(ParameterDefinition("last_event_timestamp", "Last Event Timestamp").apply { asOptional() })
      }

   }

   override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult {
      // A fresh definition is built for each validation, so validation always uses the current
      // parameter list.
      return describeConnectionInfo().validate(connectionInfo)
   }

   override fun describeCollectionResult(): ICollectionResultDefinition {
      return CollectionResultDefinition()
   }
}
