/*
 * Holds static lookup tables for the storage collector. Each REST or calculated table maps a field
 * or metric key to a RestMetric built from a label, a unit, an optional second unit, a data type,
 * a boolean flag, an optional second name and an optional set holding Capacity or Configuration.
 * The SNMP table does the same with SnmpMetric, which takes no label or flag. The remaining tables
 * hold unit divisors, period lengths in seconds, the keys shown as dates and the pretty-print
 * method of some fields. Every table is a HashMap or HashSet that an anonymous subclass fills in
 * its initializer, which is why serial warnings are suppressed; iteration order over any of them
 * is unspecified.
 */
package com.garterel.nimble.storage;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The metrics that Collector makes of each REST object and of the group's SNMP values, keyed by
 * the REST field or the SNMP metric type, with the conversions and pretty-print methods they use.
 */
@SuppressWarnings("serial")
class Constants
{
	/**
	 * One instance of each set is passed to every entry that names it.
	 */
	private static final Set<String> CAPACITY = new HashSet<String>(Arrays.asList("Capacity"));
	private static final Set<String> CONFIGURATION = new HashSet<String>(Arrays.asList("Configuration"));

	/**
	 * Every one of the ten REST tables starts with id and name, and id is the only entry in each
	 * whose boolean argument is true.
	 */
	static final HashMap<String, RestMetric> REST_METRICS_GROUP = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("version_current", new RestMetric("Software Version", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false, CONFIGURATION));
			put("iscsi_enabled", new RestMetric("iSCSI Enabled", ExUnoUnit.UNITLESS, ExUnoDataType.BOOLEAN, false, CONFIGURATION));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_REPLICATION = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("description", new RestMetric("Description", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("connection_status", new RestMetric("Connection Status", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_POOL = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("description", new RestMetric("Description", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			// With two units the first is the base and the second the target, a pair
			// BASE_UNIT_TO_CONVERSION_MAP holds with divisor 1073741824, so 5368709120 becomes
			// 5.0.
			put("capacity", new RestMetric("Capacity", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_PERFORMANCE_POLICY = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("app_category", new RestMetric("Application Category", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			// Block size keeps a single BYTES unit with INTEGER type, so it carries no conversion
			// pair.
			put("block_size", new RestMetric("Block Size", ExUnoUnit.BYTES, ExUnoDataType.INTEGER, false, CONFIGURATION));
			put("compress", new RestMetric("Compression", ExUnoUnit.UNITLESS, ExUnoDataType.BOOLEAN, false, CONFIGURATION));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_VOLUME_COLLECTION = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("description", new RestMetric("Description", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("replication_type", new RestMetric("Replication Type", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_USER = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("role", new RestMetric("Role", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("last_login", new RestMetric("Last Login", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("disabled", new RestMetric("Disabled", ExUnoUnit.UNITLESS, ExUnoDataType.BOOLEAN, false));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_FOLDER = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("pool_id", new RestMetric("Pool ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("description", new RestMetric("Description", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("agent_type", new RestMetric("Agent Type", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_ARRAY = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("pool_id", new RestMetric("Pool ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("serial", new RestMetric("Serial Number", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("model", new RestMetric("Model", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("status", new RestMetric("Status", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			// The string after the flag gives a second name without the _bytes suffix:
			// usable_capacity_bytes pairs with usable_space here, and free_capacity_bytes with
			// free_space.
			put("usable_capacity_bytes", new RestMetric("Usable Space", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "usable_space", CAPACITY));
			put("free_capacity_bytes", new RestMetric("Free Space", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "free_space", CAPACITY));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_VOLUME = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("pool_id", new RestMetric("Pool ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			// The ids of the pool, volume collection, performance policy and folder are plain
			// STRING entries, not flagged like id.
			put("volcoll_id", new RestMetric("Volume Collection ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("perfpolicy_id", new RestMetric("Performance Policy ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("folder_id", new RestMetric("Folder ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("vol_state", new RestMetric("State", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("encryption_cipher", new RestMetric("Encryption Cipher", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false, CONFIGURATION));
			put("creation_time", new RestMetric("Creation Time", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			// size is in MBS and goes to GBS by the MBS divisor 1024, so 20480 becomes 20.0; its
			// second name is total_space.
			put("size", new RestMetric("Total Space", ExUnoUnit.MBS, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "total_space", CAPACITY));
			// limit is a percent kept as a FLOAT with no conversion.
			put("limit", new RestMetric("Limit", ExUnoUnit.PERCENT, ExUnoDataType.FLOAT, false, CAPACITY));
			// The four usage fields convert bytes to GBS like the array capacities, each taking a
			// second name without _bytes.
			put("vol_usage_compressed_bytes", new RestMetric("Volume Usage Compressed", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "vol_usage_compressed", CAPACITY));
			put("vol_usage_uncompressed_bytes", new RestMetric("Volume Usage Uncompressed", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "vol_usage_uncompressed", CAPACITY));
			put("snap_usage_compressed_bytes", new RestMetric("Snapshot Usage Compressed", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "snap_usage_compressed", CAPACITY));
			put("snap_usage_uncompressed_bytes", new RestMetric("Snapshot Usage Uncompressed", ExUnoUnit.BYTES, ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, "snap_usage_uncompressed", CAPACITY));
			put("online_snaps", new RestMetric("Online Snapshots", ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER, false));
			put("num_snaps", new RestMetric("Snapshots", ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER, false));
		}
	};

	static final HashMap<String, RestMetric> REST_METRICS_PROTECTION_SCHEDULE = new HashMap<String, RestMetric>(){
		{
			put("id", new RestMetric("ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, true));
			put("name", new RestMetric("Name", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("volcoll_or_prottmpl_id", new RestMetric("Parent ID", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			put("period", new RestMetric("Period", ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER, false));
			put("period_unit", new RestMetric("Period Unit", ExUnoUnit.UNITLESS, ExUnoDataType.STRING, false));
			// at_time and until_time are INTEGER counts in SECONDS.
			put("at_time", new RestMetric("At Time", ExUnoUnit.SECONDS, ExUnoDataType.INTEGER, false));
			put("until_time", new RestMetric("Until Time", ExUnoUnit.SECONDS, ExUnoDataType.INTEGER, false));
			put("num_retain", new RestMetric("Snapshots Retained", ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER, false));
		}
	};

	/**
	 * Calculated tables use the four- or five-argument form with one unit and a false flag. None
	 * of their keys is a REST field, and their GBS entries have no further conversion pair.
	 */
	static final HashMap<String, RestMetric> CALCULATED_METRICS_GROUP = new HashMap<String, RestMetric>(){
		{
			put("snap_disk_used_space", new RestMetric("Snapshot Disk Used Space", ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
			put("vol_disk_used_space", new RestMetric("Volume Disk Used Space", ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
		}
	};

	static final HashMap<String, RestMetric> CALCULATED_METRICS_ARRAY = new HashMap<String, RestMetric>(){
		{
			put("used_space", new RestMetric("Used Space", ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
		}
	};

	static final HashMap<String, RestMetric> CALCULATED_METRICS_VOLUME = new HashMap<String, RestMetric>(){
		{
			// usable_space, used_space and free_space are in GBS, the unit the volume's REST
			// capacity fields convert to.
			put("usable_space", new RestMetric("Usable Space", ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
			put("used_space", new RestMetric("Used Space", ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
			put("free_space", new RestMetric("Free Space", ExUnoUnit.GBS, ExUnoDataType.FLOAT, false, CAPACITY));
			put("compression_ratio", new RestMetric("Compression Ratio", ExUnoUnit.UNITLESS, ExUnoDataType.FLOAT, false));
			put("snap_compression_ratio", new RestMetric("Snapshot Compression Ratio", ExUnoUnit.UNITLESS, ExUnoDataType.FLOAT, false));
			put("offline_snaps", new RestMetric("Offline Snapshots", ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER, false));
		}
	};

	/**
	 * Both are FLOAT; snap_time_range is in SECONDS, like at_time, until_time and the values of
	 * NS_PERIOD_UNIT_CONVERSION.
	 */
	static final HashMap<String, RestMetric> CALCULATED_METRICS_PROTECTION_SCHEDULE = new HashMap<String, RestMetric>(){
		{
			put("snap_per_day", new RestMetric("Snapshots per Day", ExUnoUnit.UNITLESS, ExUnoDataType.FLOAT, false));
			put("snap_time_range", new RestMetric("Snapshot Time Range", ExUnoUnit.SECONDS, ExUnoDataType.FLOAT, false));
		}
	};

	// Keyed by the metric types of SnmpConfiguration. The disk used halves stay whole bytes, since
	// the group's calculated metrics join them with Long.parseLong.
	static final HashMap<String, SnmpMetric> SNMP_METRICS_GROUP = new HashMap<String, SnmpMetric>(){
		{
			// The counts are unitless INTEGERs, while read_time and write_time are in
			// MICROSECONDS.
			put("reads", new SnmpMetric(ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER));
			put("sequential_reads", new SnmpMetric(ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER));
			put("writes", new SnmpMetric(ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER));
			put("sequential_writes", new SnmpMetric(ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER));
			put("non_sequential_read_hits", new SnmpMetric(ExUnoUnit.UNITLESS, ExUnoDataType.INTEGER));
			put("read_time", new SnmpMetric(ExUnoUnit.MICROSECONDS, ExUnoDataType.INTEGER));
			put("write_time", new SnmpMetric(ExUnoUnit.MICROSECONDS, ExUnoDataType.INTEGER));
			// Throughput entries go from BYTES to MBS by the divisor 1048576, so 10485760 becomes
			// 10.0.
			put("reads_throughput", new SnmpMetric(ExUnoUnit.BYTES, ExUnoUnit.MBS, ExUnoDataType.FLOAT));
			put("sequential_read_throughput", new SnmpMetric(ExUnoUnit.BYTES, ExUnoUnit.MBS, ExUnoDataType.FLOAT));
			put("write_throughput", new SnmpMetric(ExUnoUnit.BYTES, ExUnoUnit.MBS, ExUnoDataType.FLOAT));
			put("sequential_write_throughput", new SnmpMetric(ExUnoUnit.BYTES, ExUnoUnit.MBS, ExUnoDataType.FLOAT));
			put("disk_used_for_volumes_low", new SnmpMetric(ExUnoUnit.BYTES, ExUnoDataType.INTEGER));
			put("disk_used_for_volumes_high", new SnmpMetric(ExUnoUnit.BYTES, ExUnoDataType.INTEGER));
			put("disk_used_for_snapshots_low", new SnmpMetric(ExUnoUnit.BYTES, ExUnoDataType.INTEGER));
			put("disk_used_for_snapshots_high", new SnmpMetric(ExUnoUnit.BYTES, ExUnoDataType.INTEGER));
		}
	};

	/**
	 * Maps GBS to 1073741824, which is 1024 cubed, as a Long; BASE_UNIT_TO_CONVERSION_MAP holds
	 * the same divisor as a Double under BYTES. GBS is the only key, so get for any other unit
	 * returns null.
	 */
	static final HashMap<ExUnoUnit, Number> BYTES_TO_UNITS_CONVERSIONS = new HashMap<ExUnoUnit, Number>(){
		{
			put(ExUnoUnit.GBS, 1073741824L);
		}
	};

	// Base unit to the units it converts to, each with the number the value is divided by.
	static final HashMap<ExUnoUnit, HashMap<ExUnoUnit, Double>> BASE_UNIT_TO_CONVERSION_MAP = new HashMap<ExUnoUnit, HashMap<ExUnoUnit, Double>>(){
		{
			// Only BYTES and MBS are base units, and the two routes to GBS agree, since 1048576 ×
			// 1024 = 1073741824.
			put(ExUnoUnit.BYTES, new HashMap<ExUnoUnit, Double>(){
				{
					put(ExUnoUnit.MBS, 1048576.0);
					put(ExUnoUnit.GBS, 1073741824.0);
				}
			});
			put(ExUnoUnit.MBS, new HashMap<ExUnoUnit, Double>(){
				{
					put(ExUnoUnit.GBS, 1024.0);
				}
			});
		}
	};

	// A protection schedule's period_unit to its length in seconds.
	static final HashMap<String, Double> NS_PERIOD_UNIT_CONVERSION = new HashMap<String, Double>(){
		{
			// A period of 4 in hours spans 4 × 3600 = 14400 seconds; a unit outside these three
			// keys gets null from get.
			put("minutes", 60.0);
			put("hours", 3600.0);
			put("days", 86400.0);
		}
	};

	// ExUno keys whose value, in seconds since the epoch, is shown as a date.
	static final HashSet<String> DATES_TO_CONVERT = new HashSet<String>(){
		{
			// Both keys are STRING entries in the REST tables: creation_time for volumes and
			// last_login for users.
			add("creation_time");
			add("last_login");
		}
	};

	// REST field to the pretty-print method its value goes through.
	static final HashMap<String, String> PRETTY_PRINT_METHOD = new HashMap<String, String>(){
		{
			// Five fields share the standard method; each value names a method, and each key is a
			// STRING field of exactly one REST table.
			put("connection_status", "standard");
			put("replication_type", "standard");
			put("role", "standard");
			put("status", "standard");
			put("vol_state", "standard");
			// app_category, agent_type and encryption_cipher each name a method of their own.
			put("app_category", "commas");
			put("agent_type", "agent_type");
			put("encryption_cipher", "encryptionCypher");
		}
	};
}
