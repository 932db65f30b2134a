package com.garterel.nimble.storage;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.snmpcore.SnmpCoreDataCollector;

/**
 * Tests the connection to a storage group: the REST login, and the SNMP agent where a community
 * string is given.
 */
class Tester
{
	static ITestConnectionResult testConnection(ConnectionInfo connectionInfo)
	{
		ExUnoTestConnectionResult result = new ExUnoTestConnectionResult();

		String testName = "Can log in to the REST API";
		try
		{
			// The same client that collect uses; building it logs in, and close logs out.
			RestClient client = new Collector().getClient(connectionInfo);
			client.close();
			result.addCriticalResult(testName, testName, true, "Logged in to the REST API, version " + client.getApiVersion() + ".");
		}
		catch (Exception e)
		{
			ExUnoLogger.debug(e.getMessage(), e);
			result.addCriticalResult(testName, testName, "Could not log in to the REST API: " + e.getMessage(), e);
		}

		// SNMP is tested as collect uses it: only with a community string, and as an optional result.
		if (connectionInfo.has("community_string") && !connectionInfo.get("community_string").trim().equals(""))
		{
			connectionInfo.add("management_ip", connectionInfo.get("hostname"));
			connectionInfo.add("system_definition_class", "com.garterel.nimble.storage.SnmpConfiguration");
			ITestConnectionResult snmpResult = new SnmpCoreDataCollector().testConnection(connectionInfo);
			testName = "Can collect the group's SNMP metrics";
			result.addOptionalResult(testName, testName, !snmpResult.failed(), snmpResult.toString());
		}
		return result;
	}
}
