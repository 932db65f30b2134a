/*
 * Static lookup tables used to interpret event data. REST_EVENTS renames event field keys, and the
 * two target-type tables turn a raw target type into a coarser resource kind and into a display
 * label. EVENT_TYPE_LABELS labels event categories, and EVENT_CRITICALITY_MAP turns a severity
 * word into an IResourceEvent.Severity. Each table is filled once at class load and shared by all
 * callers, and a key absent from a table gives null from get.
 */
package com.garterel.nimble.storage;

import com.garterel.exuno.result.IResourceEvent;

import java.util.HashMap;

/**
 * Each double-brace map is an anonymous HashMap subclass that is serializable without a
 * serialVersionUID, and this annotation silences that warning.
 */
@SuppressWarnings("serial")
class EventConstants
{
	/**
	 * Its keys are constants declared further down, but as compile-time String constants they are
	 * inlined, so the literal keys are stored despite the forward reference. title and type both
	 * map to category, so the values are not unique.
	 */
	static final HashMap<String, String> REST_EVENTS = new HashMap<String, String>(){
		{
			put(EVENT_MESSAGE, "activity");
			put(EVENT_SEVERITY, "severity");
			put(EVENT_TITLE, "category");
			put(EVENT_TIMESTAMP, "timestamp");
			put(EVENT_TYPE, "category");
			put(EVENT_SCOPE, "scope");
			put(EVENT_TARGET_TYPE, "target_type");
			put(EVENT_TARGET, "target");
			put(EVENT_ID, "type");
		}
	};
		
	//Keys from REST
	static final String EVENT_MESSAGE = "message";
	static final String EVENT_SEVERITY = "severity";
	static final String EVENT_TYPE = "type";
	
	static final String EVENT_TITLE = "title";
	static final String EVENT_TIMESTAMP = "timestamp";
	static final String EVENT_TARGET_TYPE = "target_type";
	static final String EVENT_TARGET = "target";
	static final String EVENT_SCOPE = "scope";
	static final String EVENT_ID = "id";
	
	//target types
	static final String TARGET_TYPE_ARRAY = "array";
	static final String TARGET_TYPE_CONTROLLER = "controller";
	static final String TARGET_TYPE_DISK = "disk";
	static final String TARGET_TYPE_TEMP = "temperature";
	static final String TARGET_TYPE_VOLUME = "volume";
	static final String TARGET_TYPE_FAN = "fan";
	static final String TARGET_TYPE_POWER_SUPPLY = "power_supply";
	static final String TARGET_TYPE_ISCSI = "iscsi";
	static final String TARGET_TYPE_POOL = "pool";
	static final String TARGET_TYPE_GROUP = "group";
	static final String TARGET_TYPE_FC = "fc";
	static final String TARGET_TYPE_RAID = "raid";
	static final String TARGET_TYPE_PARTNER = "partner";
	static final String TARGET_TYPE_NIC = "nic";
	static final String TARGET_TYPE_SHELF = "shelf";
	static final String TARGET_TYPE_NVRAM = "nvram";
	static final String TARGET_TYPE_TEST="test";
	
	/**
	 * Collapses the seventeen target types into four resource kinds: array, volume, pool and
	 * group. For example, fan gives array, while partner is the only type that gives group.
	 */
	static final HashMap<String, String> EVENT_TARGET_TYPES = new HashMap<String,String>() {
		{
			put(TARGET_TYPE_ARRAY, "array");
			put(TARGET_TYPE_CONTROLLER, "array");
			put(TARGET_TYPE_DISK, "array");
			put(TARGET_TYPE_TEMP, "array");
			put(TARGET_TYPE_VOLUME, "volume");
			put(TARGET_TYPE_FAN, "array");
			put(TARGET_TYPE_POWER_SUPPLY, "array");
			put(TARGET_TYPE_ISCSI, "array"); //iSCSI is not an independently defined target in this context
			put(TARGET_TYPE_POOL, "pool");
			put(TARGET_TYPE_GROUP, "array");
			put(TARGET_TYPE_FC, "array");//FC is not an independently defined target in this context
			put(TARGET_TYPE_PARTNER, "group");
			put(TARGET_TYPE_RAID, "array");
			put(TARGET_TYPE_NIC, "array");//NIC is not an independently defined target in this context.
			put(TARGET_TYPE_SHELF, "array");
			put(TARGET_TYPE_NVRAM, "array");
			put(TARGET_TYPE_TEST, "array");
		}
	};
	
	/**
	 * Holds the same seventeen keys as EVENT_TARGET_TYPES, so any type found there also has a
	 * label here.
	 */
	static final HashMap<String, String> TARGET_TYPE_LABELS = new HashMap<String,String>() {
		{
			put(TARGET_TYPE_ARRAY, "Array");
			put(TARGET_TYPE_CONTROLLER, "Controller");
			put(TARGET_TYPE_DISK, "Disk");
			put(TARGET_TYPE_TEMP, "Temperature");
			put(TARGET_TYPE_VOLUME, "Volume");
			put(TARGET_TYPE_FAN, "Fan");
			put(TARGET_TYPE_POWER_SUPPLY, "Power Supply");
			put(TARGET_TYPE_ISCSI, "iSCSI");
			put(TARGET_TYPE_POOL, "Pool");
			put(TARGET_TYPE_GROUP, "Group");
			put(TARGET_TYPE_FC, "Fibre Channel");
			put(TARGET_TYPE_PARTNER, "Partner");
			put(TARGET_TYPE_RAID, "RAID");
			put(TARGET_TYPE_NIC, "NIC");
			put(TARGET_TYPE_SHELF, "Shelf");
			put(TARGET_TYPE_NVRAM, "NVRAM");
			put(TARGET_TYPE_TEST, "Test");
		}
	};
	
	//event types
	static final HashMap<String, String> EVENT_TYPE_LABELS = new HashMap<String, String>() {
		{
			// Keys are literal category words, and HashMap lookup is exact, so a category that
			// differs in case gets null.
			put("unknown", "Unknown");
			put("hardware", "Hardware");
			put("service", "Service");
			put("replication", "Replication");
			put("volume", "Volume");
			put("update", "Update");
			put("configuration", "Configuration");
			put("test", "Test");
			put("security", "Security");
		}
	};
	
	// map for event severity
	static final HashMap<String, IResourceEvent.Severity> EVENT_CRITICALITY_MAP = new HashMap<String, IResourceEvent.Severity>() {{
		// Six severity words map onto five Severity values: notice and dbg both become DEBUG, and
		// error becomes SERIOUS.
		put("info", IResourceEvent.Severity.INFO);
		put("notice", IResourceEvent.Severity.DEBUG);
		put("warning", IResourceEvent.Severity.WARNING);
		put("critical", IResourceEvent.Severity.CRITICAL);
		put("dbg", IResourceEvent.Severity.DEBUG);
		put("error", IResourceEvent.Severity.SERIOUS);		
	}};
}
