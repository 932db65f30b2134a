/*
 * Holds the names and fixed values shared across the SNMP core: the keys SnmpTester looks up in
 * ConnectionInfo, the version strings it accepts, a default port and two fixed OIDs.
 */
package com.garterel.snmpcore;

import org.snmp4j.smi.OID;

public class SnmpCoreConstants {
	
	public static final String SYSTEM_DEFINITION_CLASS = "system_definition_class";
	
	/**
	 * Only v2c and v3 pass validation; SnmpTester.validateParameters accepts v2 as input and
	 * rewrites it to v2c before checking.
	 */
	public static final String VERSION_2 = "v2";
	public static final String VERSION_2C = "v2c";
	public static final String VERSION_3 = "v3";
	
	public static final String DEFAULT_SNMP_PORT = "161";
	
	public static final OID SYS_OBJECT_OID = new OID("1.3.6.1.2.1.1.2.0");
	public static final OID SYS_DESC = new OID("1.3.6.1.2.1.1.1.0");
	
	public static final String USER = "user";
	public static final String AUTHENTICATION_TYPE = "authentication_type";
	public static final String PRIVACY_TYPE = "privacy_type";
	
	/**
	 * Both passwords are required only when the v3 security_level is not noauth_nopriv, and the
	 * privacy one only when it is also not auth_nopriv.
	 */
	public static final String AUTH_PASSWORD = "auth_password";
	public static final String PRIVACY_PASSWORD = "priv_password";

	public static final String SECURITY_LEVEL = "security_level";
	
	public static final String COMMUNITY_STRING = "community_string";
	
	public static final String MANAGEMENT_IP = "management_ip";
	public static final String SNMP_PORT = "snmp_port";
	public static final String SNMP_VERSION = "snmp_version";

	public static final String MODEL = "model";
	
	public static final String TIMEOUT = "snmp_timeout";
	
	public static final String RETRIES = "snmp_retries";


}
