/*
 * Runs the collector end to end against a simulated storage group that serves REST and SNMP from
 * the files under stubs/data. One collection, made with a community string before all tests, is
 * shared through the static collected field. Tests that need other settings collect again with
 * their own connection info. The checks cover resource counts, calculated and converted metric
 * values, relationships, events and their filters, and the test-connection messages for a right
 * password, a wrong one and a refused port.
 */
package com.garterel.nimble.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.stubs.StorageGroup;
import com.garterel.stubs.StorageGroupRest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the collector as the platform does, against the storage group stand-in of stubs/.
 */
class DataCollectorTest
{
	/**
	 * Started once for the class; the ports it actually listens on are read back from its rest and
	 * snmp parts.
	 */
	private static StorageGroup group;
	/**
	 * The result of the one collection made in startGroupAndCollect, read by most tests.
	 */
	private static ICollectionResult collected;

	@BeforeAll
	static void startGroupAndCollect() throws Exception
	{
		// The group must be started before connectionInfo is built, because that helper reads the
		// group's ports.
		group = new StorageGroup(0, 0, new File("stubs/data/group.json"), new File("stubs/data/group.oids"), new File("stubs/data/snmp.properties"));
		collected = new DataCollector().collect(connectionInfo("stand-in-secret", "community_string", "stand-in-community"));
	}

	@AfterAll
	static void stopGroup() throws Exception
	{
		group.stop();
	}

	/**
	 * Builds info for the running group: local host, its REST and SNMP ports, and a one-unit SNMP
	 * timeout with no retries so a failing SNMP call ends quickly. The extra arguments are
	 * key/value pairs added afterwards; tests also add a key again to change it, as with
	 * rest_port.
	 */
	private static ConnectionInfo connectionInfo(String password, String... extra)
	{
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo.add("username", "admin");
		connectionInfo.add("password", password);
		connectionInfo.add("hostname", "localhost");
		connectionInfo.add("rest_port", String.valueOf(group.rest.getPort()));
		connectionInfo.add("snmp_port", String.valueOf(group.snmp.getPort()));
		connectionInfo.add("snmp_timeout", "1");
		connectionInfo.add("snmp_retries", "0");
		for (int i = 0; i < extra.length; i += 2)
		{
			connectionInfo.add(extra[i], extra[i + 1]);
		}
		return connectionInfo;
	}

	private static IResource resource(ICollectionResult result, String type, String name)
	{
		// orElseThrow throws NoSuchElementException when no resource of that type has the name,
		// which fails the calling test.
		return result.getResourcesOfType(type).stream().filter(r -> r.getName().equals(name)).findFirst().orElseThrow();
	}

	private static String value(String type, String name, String metric)
	{
		return resource(collected, type, name).getMetricStringValue(metric);
	}

	private static int eventCount(ICollectionResult result)
	{
		// Counts occurrences of the event marker. The -1 limit keeps trailing empty pieces, so n
		// markers always split the text into n + 1 pieces: "x\n  event: a\n  event: b" gives 3
		// pieces and a count of 2.
		return result.toString().split("\n  event: ", -1).length - 1;
	}

	@Test
	void collectReturnsEveryResourceTypeWithCalculatedMetricsRelationshipsAndEvents()
	{
		for (String type : new String[] {"group", "replication", "pool", "performance_policy", "volume_collection", "user", "folder", "array", "volume", "protection_schedule"})
		{
			// The data holds one group and two of every other type.
			assertEquals(type.equals("group") ? 1 : 2, collected.getResourcesOfType(type).size(), type);
		}
		assertEquals("6144.0", value("array", "array-a", "used_space"));
		assertEquals("400.0", value("volume", "vol-a", "usable_space"));
		assertEquals("150.0", value("volume", "vol-a", "used_space"));
		// The free space is the usable space minus the used space: 400 - 150 = 250.
		assertEquals("250.0", value("volume", "vol-a", "free_space"));
		assertEquals("3.0", value("volume", "vol-a", "compression_ratio"));
		assertEquals("2.0", value("volume", "vol-a", "snap_compression_ratio"));
		assertEquals("6", value("volume", "vol-a", "offline_snaps"));
		assertEquals("24.0", value("protection_schedule", "hourly", "snap_per_day"));
		// An hourly schedule gives 24 snapshots a day, and a schedule every two days gives 0.5.
		assertEquals("0.5", value("protection_schedule", "every-two-days", "snap_per_day"));
		assertEquals("3600.0", value("protection_schedule", "every-two-days", "snap_time_range"));

		String text = collected.toString();
		String[][] relationships = {{"group:id=grp-1", "pool", "pool-1"}, {"group:id=grp-1", "replication", "rp-1"}, {"group:id=grp-1", "user", "user-1"},
				{"pool:group_id=grp-1,id=pool-1", "array", "array-1"}, {"pool:group_id=grp-1,id=pool-1", "volume", "vol-1"},
				{"volume_collection:group_id=grp-1,id=vc-1", "volume", "vol-1"}, {"volume:group_id=grp-1,id=vol-1", "performance_policy", "pp-1"},
				{"folder:group_id=grp-1,id=folder-1", "volume", "vol-1"}, {"pool:group_id=grp-1,id=pool-1", "folder", "folder-1"},
				{"volume_collection:group_id=grp-1,id=vc-1", "protection_schedule", "ps-1"}};
		for (String[] relationship : relationships)
		{
			// Builds the expected line, such as "  group:id=grp-1 ->
			// pool:group_id=grp-1,id=pool-1\n". The group's own key is only id, while every
			// child's key joins group_id and id.
			String line = "  " + relationship[0] + " -> " + relationship[1] + ":group_id=grp-1,id=" + relationship[2] + "\n";
			assertTrue(text.contains(line), line);
		}
		// The volume must not keep the metrics that name its pool, collection, policy or folder.
		for (String idMetric : new String[] {"pool_id", "volcoll_id", "perfpolicy_id", "folder_id"})
		{
			assertFalse(resource(collected, "volume", "vol-a").hasMetric(idMetric), idMetric);
		}
		assertFalse(resource(collected, "protection_schedule", "hourly").hasMetric("volcoll_or_prottmpl_id"));
		assertFalse(resource(collected, "protection_schedule", "hourly").hasMetric("period"));

		// Events appear in their resource's text as "code: message".
		assertTrue(resource(collected, "array", "array-a").toString().contains("101: Array array-a lost a power feed"));
		assertTrue(resource(collected, "array", "array-b").toString().contains("16777217: Disk 7 failed"));
		assertTrue(resource(collected, "pool", "pool-b").toString().contains("116: Pool pool-b is out of space"));
		assertTrue(resource(collected, "volume", "vol-a").toString().contains("115: Volume vol-a is 90% full"));
		assertTrue(resource(collected, "group", "group-a").toString().contains("117: Replication to partner-west failed"));
	}

	@Test
	void testConnectionLogsInWithTheRightPasswordAndSaysWhyItFails()
	{
		// With a community string, the optional SNMP check also runs and must pass.
		ITestConnectionResult right = new DataCollector().testConnection(connectionInfo("stand-in-secret", "community_string", "stand-in-community"));
		assertFalse(right.failed(), right.toString());
		assertTrue(right.toString().contains("PASSED Can collect the group's SNMP metrics"));

		// There is no community string here, so only the REST login runs, and the REST error text
		// is passed on.
		ITestConnectionResult wrong = new DataCollector().testConnection(connectionInfo("wrong"));
		assertTrue(wrong.failed());
		assertTrue(wrong.toString().contains("Invalid user name or password"), wrong.toString());

		// A different community together with port 1 makes both the refused REST login and the
		// SNMP check fail. The optional SNMP failure is still shown as FAILED.
		ConnectionInfo unreachable = connectionInfo("stand-in-secret", "community_string", "other-community");
		unreachable.add("rest_port", "1");
		ITestConnectionResult refused = new DataCollector().testConnection(unreachable);
		assertTrue(refused.failed());
		assertTrue(refused.toString().contains("Connection refused"), refused.toString());
		assertTrue(refused.toString().contains("FAILED Can collect the group's SNMP metrics"), refused.toString());
	}

	@Test
	void collectWithoutAGroupFailsWithAnExUnoException() throws Exception
	{
		// Copies group.json without its "groups" member into a temporary file that is deleted when
		// the JVM exits.
		JsonObject data;
		try (FileReader reader = new FileReader("stubs/data/group.json"))
		{
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		data.remove("groups");
		File noGroups = File.createTempFile("no-groups", ".json");
		noGroups.deleteOnExit();
		Files.writeString(noGroups.toPath(), data.toString());
		// Starts a separate REST server on that file, with no SNMP agent. The info below has no
		// community string, so SNMP is not used.
		StorageGroupRest rest = new StorageGroupRest(0, noGroups);
		try
		{
			ConnectionInfo info = connectionInfo("stand-in-secret");
			info.add("rest_port", String.valueOf(rest.getPort()));
			assertThrows(ExUnoException.class, () -> new DataCollector().collect(info));
		}
		finally
		{
			// Stops the extra server even when the assertion fails.
			rest.stop();
		}
	}

	@Test
	void eventsAreFilteredBySeverityAgeAndTheSwitch() throws ExUnoException
	{
		// 22 events: 3 of too low a severity, 1 of an unknown target type.
		assertEquals(18, eventCount(collected));
		assertFalse(collected.toString().contains("Administrator logged in"));
		assertFalse(collected.toString().contains("Volume vol-b went offline"));

		// Only events newer than the given timestamp are kept: 3 of them. "114: Software update
		// available" is older and is dropped.
		ICollectionResult recent = new DataCollector().collect(connectionInfo("stand-in-secret", "last_event_timestamp", "1765901500000"));
		assertEquals(3, eventCount(recent));
		assertTrue(recent.toString().contains("115: Volume vol-a is 90% full"));
		assertFalse(recent.toString().contains("114: Software update available"));

		// Setting disable_events to true removes every event.
		assertEquals(0, eventCount(new DataCollector().collect(connectionInfo("stand-in-secret", "disable_events", "true"))));
	}

	@Test
	void snmpGroupMetricsLeaveOutZeroedCountersAndJoinTheDiskHalves() throws ExUnoException
	{
		IResource groupResource = resource(collected, "group", "group-a");
		assertEquals("120034", groupResource.getMetricStringValue("reads"));
		// A counter the agent reports as zero is left out rather than stored as 0, and group_name
		// is not copied from SNMP.
		assertFalse(groupResource.hasMetric("sequential_writes"));
		assertFalse(groupResource.hasMetric("group_name"));
		assertEquals("5000.0", groupResource.getMetricStringValue("reads_throughput"));
		// Only the joined disk usage values stay on the group; the four low and high halves are
		// removed.
		assertEquals("8.0", groupResource.getMetricStringValue("vol_disk_used_space"));
		assertEquals("5.0", groupResource.getMetricStringValue("snap_disk_used_space"));
		for (String half : new String[] {"disk_used_for_volumes_low", "disk_used_for_volumes_high", "disk_used_for_snapshots_low", "disk_used_for_snapshots_high"})
		{
			assertFalse(groupResource.hasMetric(half), half);
		}

		// Collecting without a community string leaves the group with REST metrics only.
		IResource restOnly = new DataCollector().collect(connectionInfo("stand-in-secret", "disable_events", "true")).getResourcesOfType("group").get(0);
		assertFalse(restOnly.hasMetric("reads"));
		assertFalse(restOnly.hasMetric("vol_disk_used_space"));
	}

	@Test
	void valuesArePrettyPrintedConvertedAndDated()
	{
		// The expected values show the formatting rules: words are capitalised, and list values
		// are joined with ", ".
		assertEquals("Connection Ok", value("replication", "partner-east", "connection_status"));
		assertEquals("Power User", value("user", "operator", "role"));
		assertEquals("Exchange, Sql", value("performance_policy", "default", "app_category"));
		assertEquals("Backup", value("performance_policy", "backup", "app_category"));
		assertEquals("VVOL", value("folder", "folder-a", "agent_type"));
		assertEquals("None", value("folder", "folder-b", "agent_type"));
		assertEquals("XTS-AES 256", value("volume", "vol-a", "encryption_cipher"));
		assertEquals("true", value("performance_policy", "default", "compress"));

		// Space values come out as decimals, while block_size stays a whole number.
		assertEquals("10240.0", value("array", "array-a", "usable_space"));
		assertEquals("500.0", value("volume", "vol-a", "total_space"));
		assertEquals("4096", value("performance_policy", "default", "block_size"));
		// Epoch seconds are multiplied by 1000 for Date. Both sides use Date.toString, so the
		// check holds in any default time zone.
		assertEquals(new Date(1765000000L * 1000).toString(), value("volume", "vol-a", "creation_time"));
		assertEquals(new Date(1765900000L * 1000).toString(), value("user", "admin", "last_login"));

		// Volume vol-b has no compressed snapshot usage, so its ratio is left out.
		assertFalse(resource(collected, "volume", "vol-b").hasMetric("snap_compression_ratio"));
		// A zero snapshot count is still reported as "0", unlike the ratio above.
		assertEquals("0", value("volume", "vol-b", "online_snaps"));
	}
}
