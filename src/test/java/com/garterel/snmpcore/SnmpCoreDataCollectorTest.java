/*
 * Runs the SNMP collector, its connection tester, parameter validation, model lookup and
 * SnmpBuilder's checks against the simulated group's SNMP agent. InterfaceConfiguration serves as
 * the system definition. The group is started once for the class. The info helper builds the
 * common settings, and v2c adds a version and community on top. Collection is checked for v2c and
 * for v3 with authentication and privacy through one shared assertion helper.
 */
package com.garterel.snmpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.snmpcore.definition.SnmpBuilder;
import com.garterel.snmpcore.manager.SnmpManagerFactory;
import com.garterel.stubs.StorageGroup;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the SNMP library's collector against the SNMP agent of the storage group stand-in.
 */
class SnmpCoreDataCollectorTest
{
	private static StorageGroup group;

	@BeforeAll
	static void startGroup() throws Exception
	{
		group = new StorageGroup(0, 0, new File("stubs/data/group.json"), new File("stubs/data/group.oids"), new File("stubs/data/snmp.properties"));
	}

	@AfterAll
	static void stopGroup() throws Exception
	{
		group.stop();
	}

	private static ConnectionInfo info(String... keyValues)
	{
		ConnectionInfo connectionInfo = new ConnectionInfo();
		// Uses the local address and the group's SNMP port, with a one-unit timeout and no retries
		// so a failing request ends quickly.
		connectionInfo.add("management_ip", "127.0.0.1");
		connectionInfo.add("snmp_port", String.valueOf(group.snmp.getPort()));
		connectionInfo.add("snmp_timeout", "1");
		connectionInfo.add("snmp_retries", "0");
		// The collector loads the system definition by this class name.
		connectionInfo.add("system_definition_class", InterfaceConfiguration.class.getName());
		for (int i = 0; i < keyValues.length; i += 2)
		{
			connectionInfo.add(keyValues[i], keyValues[i + 1]);
		}
		return connectionInfo;
	}

	private static ConnectionInfo v2c(String... keyValues)
	{
		// The version and community are added after keyValues, so they replace any values given
		// for those keys.
		ConnectionInfo connectionInfo = info(keyValues);
		connectionInfo.add("snmp_version", "v2c");
		connectionInfo.add("community_string", "stand-in-community");
		return connectionInfo;
	}

	private static void assertDeviceWithInterfaces(ICollectionResult result)
	{
		IResource device = result.getResourcesOfType("device").get(0);
		// The device is identified by sys_name, and every interface inherits it, as its metrics
		// and relationship keys show.
		assertEquals("group-a", device.getMetricStringValue("sys_name"));
		assertEquals("Storage group stand-in, software 6.1.2.0", device.getMetricStringValue("description"));

		List<IResource> interfaces = result.getResourcesOfType("interface");
		assertEquals(2, interfaces.size());
		IResource second = interfaces.stream().filter(r -> "2".equals(r.getMetricStringValue("if_index"))).findFirst().orElseThrow();
		assertEquals("eth2", second.getMetricStringValue("if_descr"));
		// The counter is compared as its raw BigInteger value, not as text.
		assertEquals(new BigInteger("3400"), ((ExUnoMetric) second.getMetric("in_octets")).getValue());
		assertEquals("group-a", second.getMetricStringValue("sys_name"));
		assertTrue(result.toString().contains("  device:sys_name=group-a -> interface:if_index=2,sys_name=group-a"), result.toString());
		assertTrue(result.toString().contains("  device:sys_name=group-a -> interface:if_index=1,sys_name=group-a"));

		// The disk is found by its description; its shelf and slot key values must match that row.
		IResource disk = result.getResourcesOfType("disk").stream().filter(r -> "shelf2-slot7".equals(r.getMetricStringValue("disk_descr"))).findFirst().orElseThrow();
		assertEquals("2", disk.getMetricStringValue("shelf"));
		assertEquals("7", disk.getMetricStringValue("slot"));
	}

	@Test
	void collectV2cGivesTheDeviceEachIndexedInterfaceAndTheirRelationships() throws ExUnoException
	{
		assertDeviceWithInterfaces(new SnmpCoreDataCollector().collect(v2c()));
	}

	@Test
	void collectV3AuthPrivAuthenticatesAndDecrypts() throws ExUnoException
	{
		assertDeviceWithInterfaces(new SnmpCoreDataCollector().collect(info("snmp_version", "v3", "user", "monitor", "security_level", "auth_priv",
				"authentication_type", "authSHA", "auth_password", "stand-in-auth-pass", "privacy_type", "privAES128", "priv_password", "stand-in-priv-pass")));
		// A wrong authentication password makes collect throw instead of returning an empty
		// result.
		assertThrows(ExUnoException.class, () -> new SnmpCoreDataCollector().collect(info("snmp_version", "v3", "user", "monitor", "security_level", "auth_priv",
				"authentication_type", "authSHA", "auth_password", "wrong-auth-pass", "privacy_type", "privAES128", "priv_password", "stand-in-priv-pass")));
	}

	@Test
	void testConnectionPassesEachStageAndStopsAtTheFirstFailure()
	{
		ITestConnectionResult passed = new SnmpCoreDataCollector().testConnection(v2c());
		assertFalse(passed.failed(), passed.toString());
		assertTrue(passed.toString().contains("PASSED Able to walk OIDs"));

		ConnectionInfo wrongCommunity = v2c();
		wrongCommunity.add("community_string", "wrong");
		// A wrong community first shows up at model discovery.
		assertTrue(new SnmpCoreDataCollector().testConnection(wrongCommunity).toString().contains("FAILED Can find definition for model"));
		assertTrue(new SnmpCoreDataCollector().testConnection(v2c("model", "unknown")).toString().contains("Model type 'unknown' is not defined"));
		assertTrue(new SnmpCoreDataCollector().testConnection(v2c("system_definition_class", "no.such.Configuration")).toString()
				.contains("Could not instantiate class: no.such.Configuration"));
		// A null class name fails at the check that system_definition_class was given.
		ITestConnectionResult noDefinition = new SnmpCoreDataCollector().testConnection(v2c("system_definition_class", null));
		assertTrue(noDefinition.toString().contains("FAILED 'system_definition_class' was specified"), noDefinition.toString());
		ITestConnectionResult badLevel = new SnmpCoreDataCollector().testConnection(info("snmp_version", "v3", "user", "monitor", "security_level", "top_secret",
				"authentication_type", "authSHA", "auth_password", "p", "privacy_type", "privAES128", "priv_password", "q"));
		// An unknown security level fails when the SNMP manager is created.
		assertTrue(badLevel.toString().contains("FAILED Can instantiate SnmpManager: Could not instantiate SnmpVersion3 Manager. Invalid security_level"), badLevel.toString());
	}

	@Test
	void validateParametersAsksForWhatEachVersionAndSecurityLevelNeeds()
	{
		// Without snmp_version, a community string alone passes, and leaving it out fails.
		assertFalse(SnmpTester.validateParameters(info("community_string", "c")).failed());
		assertTrue(SnmpTester.validateParameters(info()).failed());
		assertFalse(SnmpTester.validateParameters(info("snmp_version", "v2", "community_string", "c")).failed());
		// "v2" is accepted but the upper-case "V2C" is refused.
		assertTrue(SnmpTester.validateParameters(info("snmp_version", "V2C", "community_string", "c")).failed());
		// v3 needs both user and security_level. auth_nopriv adds an authentication type and
		// password. auth_priv further needs a privacy type and password.
		assertFalse(SnmpTester.validateParameters(info("snmp_version", "v3", "user", "u", "security_level", "noauth_nopriv")).failed());
		assertTrue(SnmpTester.validateParameters(info("snmp_version", "v3", "security_level", "noauth_nopriv")).failed());
		assertTrue(SnmpTester.validateParameters(info("snmp_version", "v3", "user", "u")).failed());
		assertFalse(SnmpTester.validateParameters(info("snmp_version", "v3", "user", "u", "security_level", "auth_nopriv",
				"authentication_type", "authMD5", "auth_password", "p")).failed());
		assertTrue(SnmpTester.validateParameters(info("snmp_version", "v3", "user", "u", "security_level", "auth_nopriv", "authentication_type", "authMD5")).failed());
		assertTrue(SnmpTester.validateParameters(info("snmp_version", "v3", "user", "u", "security_level", "auth_priv",
				"authentication_type", "authMD5", "auth_password", "p", "privacy_type", "privDES")).failed());
		assertFalse(SnmpTester.validateParameters(info("snmp_version", "v3", "user", "u", "security_level", "auth_priv",
				"authentication_type", "authMD5", "auth_password", "p", "privacy_type", "privDES", "priv_password", "q")).failed());
	}

	@Test
	void modelIsFoundByKeyOrDiscoveredWhenBlankOrLeftOut() throws ExUnoException
	{
		// A named model is used directly. A blank or missing model is discovered from the agent,
		// which matches group_device.
		assertEquals("other_device", SnmpUtility.getSnmpModel(v2c("model", "other_device"), SnmpManagerFactory.getInstance(v2c())).getType());
		assertEquals("group_device", SnmpUtility.getSnmpModel(v2c("model", " "), SnmpManagerFactory.getInstance(v2c())).getType());
		assertEquals("group_device", SnmpUtility.getSnmpModel(v2c(), SnmpManagerFactory.getInstance(v2c())).getType());
		// An unknown name throws, and the message lists the valid models.
		ExUnoException unknown = assertThrows(ExUnoException.class, () -> SnmpUtility.getSnmpModel(v2c("model", "nope"), SnmpManagerFactory.getInstance(v2c())));
		assertTrue(unknown.getMessage().contains("Valid models are:"), unknown.getMessage());
	}

	@Test
	void builderRefusesAnIncompleteSystemAndTheSystemListsItsModels() throws ExUnoException
	{
		// An empty builder fails with the message that asks for addModel().
		assertEquals("At least one model must be defined using SnmpBuilder.addModel().", assertThrows(ExUnoException.class, () -> new SnmpBuilder().build()).getMessage());

		SnmpBuilder noIdentifier = new SnmpBuilder();
		noIdentifier.addModel("m", "1.3.6");
		noIdentifier.addPrimaryResource("m", "device", "Device");
		assertTrue(assertThrows(ExUnoException.class, noIdentifier::build).getMessage().contains("primaryResourceIdentifer for model not specified for 'm'"));

		SnmpBuilder noPrimary = new SnmpBuilder();
		noPrimary.addModel("m", "1.3.6");
		noPrimary.addPrimaryResourceTypeIdentifier("m", "sys_name", "System Name", "1.3.6.1.2.1.1.5.0");
		assertTrue(assertThrows(ExUnoException.class, noPrimary::build).getMessage().contains("Model 'm' is missing a primary resource"));

		// addMetric rejects a malformed OID at once, before build().
		assertThrows(ExUnoException.class, () -> new SnmpBuilder().addMetric("m", "device", "x", "X", ExUnoUnit.UNITLESS, "not.an.oid"));

		// The built system's text lists each model's type and its metric labels.
		String system = new InterfaceConfiguration().getSystemDefinition().toString();
		assertTrue(system.contains("Type:        group_device") && system.contains("Type:        other_device"), system);
		assertTrue(system.contains("Interface Index"));
	}
}
