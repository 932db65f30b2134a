/*
 * Checks the SDK's shared rules through its public API. The areas covered are parameter validation
 * (required parameters, hostname forms, port numbers), how critical and optional results decide a
 * test connection's outcome, fatal error definitions, section headers and how resources get their
 * unique ids. Each test builds its input with the info helper. It then asserts only on failed(),
 * on returned values or on the text of toString().
 */
package com.garterel.exuno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garterel.exuno.common.ExUnoErrorData;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.FatalExUnoException;
import com.garterel.exuno.common.ToStringUtils;
import com.garterel.exuno.definition.ConnectionInfoDefinition;
import com.garterel.exuno.definition.HostnameParameterDefinition;
import com.garterel.exuno.definition.ParameterDefinition;
import com.garterel.exuno.definition.PortParameterDefinition;
import com.garterel.exuno.definition.errors.FatalErrorDefinition;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.IMetric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SdkRulesTest
{
	/**
	 * Reads its arguments as alternating keys and values, so info("a", "1", "b", "2") adds a=1,
	 * then b=2. No arguments give empty info. An odd count makes keyValues[i + 1] step past the
	 * end and throw ArrayIndexOutOfBoundsException.
	 */
	private static ConnectionInfo info(String... keyValues)
	{
		ConnectionInfo connectionInfo = new ConnectionInfo();
		for (int i = 0; i < keyValues.length; i += 2)
		{
			connectionInfo.add(keyValues[i], keyValues[i + 1]);
		}
		return connectionInfo;
	}

	/**
	 * Wraps the given hostname rules in a definition that holds nothing else and validates one
	 * hostname value against it, returning true when validation fails.
	 */
	private static boolean hostnameFails(HostnameParameterDefinition hostname, String value)
	{
		return new ConnectionInfoDefinition().with(hostname).validate(info("hostname", value)).failed();
	}

	@Test
	void validationFailsAMissingOrBlankRequiredParameterAndPassesAnOptionalOneLeftOut()
	{
		ConnectionInfoDefinition definition = new ConnectionInfoDefinition()
				.with(new ParameterDefinition("username", "Username"))
				.with(new ParameterDefinition("community_string", "Community String").asOptional());

		assertFalse(definition.validate(info("username", "admin")).failed());
		// Empty info fails because username is required.
		assertTrue(definition.validate(info()).failed());
		// A value of only spaces counts as missing, just as a left-out one does.
		assertTrue(definition.validate(info("username", "  ")).failed());
		// Giving only the optional parameter still fails, and the message names the missing
		// required one with its label.
		assertTrue(definition.validate(info("community_string", "public")).toString().contains("'username' (Username) is required"));
	}

	@Test
	void hostnameValidationAcceptsOnlyTheFormsItWasToldTo()
	{
		HostnameParameterDefinition all = new HostnameParameterDefinition("hostname", "Hostname").acceptIpv4().acceptIpv6().acceptShortName().acceptFqdn();
		for (String good : Arrays.asList("192.168.10.4", "::1", "fe80::1:2", "2001:db8:0:0:0:0:2:1", "::ffff:10.0.0.1", "group-a", "group-a.example.com"))
		{
			assertFalse(hostnameFails(all, good), good);
		}
		for (String bad : Arrays.asList("300.1.1.1", "1.2.3", "1::2::3", "group_a", "-group", "a..b", "host name"))
		{
			assertTrue(hostnameFails(all, bad), bad);
		}
		HostnameParameterDefinition ipv4Only = new HostnameParameterDefinition("hostname", "Hostname").acceptIpv4();
		assertTrue(hostnameFails(ipv4Only, "group-a.example.com"));
		assertTrue(hostnameFails(ipv4Only, "::1"));
		HostnameParameterDefinition fqdnOnly = new HostnameParameterDefinition("hostname", "Hostname").acceptFqdn();
		// A dotted IPv4 address is not taken as a domain name when only FQDNs are allowed.
		assertTrue(hostnameFails(fqdnOnly, "group-a"));
		assertTrue(hostnameFails(fqdnOnly, "10.0.0.1"));
	}

	@Test
	void portValidationTakesOnlyAPortNumber()
	{
		ConnectionInfoDefinition definition = new ConnectionInfoDefinition().with(new PortParameterDefinition("rest_port", "REST Port").asOptional());
		assertFalse(definition.validate(info("rest_port", "5392")).failed());
		// An optional port that is left out passes.
		assertFalse(definition.validate(info()).failed());
		// Covers both ends of the range (0 and 65536), a sign on either side, letters and an
		// embedded space.
		for (String bad : Arrays.asList("0", "65536", "-1", "+80", "http", "53 92"))
		{
			assertTrue(definition.validate(info("rest_port", bad)).failed(), bad);
		}
	}

	@Test
	void onlyAFailedCriticalResultFailsTheTest()
	{
		ExUnoTestConnectionResult result = new ExUnoTestConnectionResult();
		result.addCriticalResult("login", "login", true, "ok");
		result.addOptionalResult("snmp", "snmp", false, "agent down");
		// A failed optional result next to a passed critical one does not fail the whole test.
		assertFalse(result.failed());

		result.addCriticalResult("walk", "walk", new Exception("timed out"));
		assertTrue(result.failed());
		// A critical result built from an exception counts as failed, and the text shows the test
		// name followed by the exception's message.
		assertTrue(result.toString().contains("FAILED walk: timed out"));
	}

	@Test
	void fatalErrorDefinitionFailsWithItsTypeAndUsesTheFirstText()
	{
		FatalErrorDefinition definition = new FatalErrorDefinition("lost_group", "Lost Group");
		FatalExUnoException thrown = assertThrows(FatalExUnoException.class, () -> definition.failExecution("group gone"));
		assertEquals("lost_group", thrown.getType());
		assertEquals("group gone", thrown.getMessage());

		// An empty list gives a fixed default message. Otherwise the first error's text is used
		// and any later ones are ignored.
		assertEquals("A fatal exception occurred during collection.", definition.buildMessage(Collections.emptyList()));
		assertEquals("first", definition.buildMessage(Collections.singletonList(new ExUnoErrorData("first"))));
		assertEquals("first", definition.buildMessage(Arrays.asList(new ExUnoErrorData("first"), new ExUnoErrorData("second"))));
	}

	@Test
	void fullHeaderFramesTheSectionHeaderWithRulesOfItsLength()
	{
		// "--- A ---" is 9 characters long, so the rule lines above and below are 9 dashes each.
		assertEquals("---------\n--- A ---\n---------", ToStringUtils.fullHeader("A"));
	}

	@Test
	void resourcesOfOneTypeWithOtherKeysNeverShareAnId()
	{
		// Only the key metric id differs between one and two. sameKeys has the same key but a
		// different size.
		List<IMetric> one = Arrays.asList(new ExUnoMetric("id", "ID", "1", ExUnoMetricClass.KEY), new ExUnoMetric("size", "Size", "5"));
		List<IMetric> two = Arrays.asList(new ExUnoMetric("id", "ID", "2", ExUnoMetricClass.KEY), new ExUnoMetric("size", "Size", "5"));
		List<IMetric> sameKeys = Arrays.asList(new ExUnoMetric("id", "ID", "1", ExUnoMetricClass.KEY), new ExUnoMetric("size", "Size", "9"));
		ExUnoResource first = new ExUnoResource("pool", "Pool", "a", one);
		// A different key value gives a different id.
		assertNotEquals(first.getUniqueId(), new ExUnoResource("pool", "Pool", "a", two).getUniqueId());
		// The name ("b" against "a") and non-key metrics do not affect the id.
		assertEquals(first.getUniqueId(), new ExUnoResource("pool", "Pool", "b", sameKeys).getUniqueId());
		// The resource type is part of the id.
		assertNotEquals(first.getUniqueId(), new ExUnoResource("array", "Array", "a", one).getUniqueId());
	}
}
