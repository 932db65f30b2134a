package com.garterel.snmpcore.manager;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

/**
 * Constants used in conjuction with Snmp4J
 */
public class SnmpManagerConstants
{
    public static final Map<String, Integer> SECURITY_LEVELS = new HashMap<>();
    public static final Map<String, OID> AUTH_TYPES;
    public static final Map<String, OID> PRIV_TYPES;
    public static final Map<String, Integer> SNMP_VERSIONS;

    /**
     * PDU type codes held as signed bytes: 0xA0 is 160, and 160 - 256 = -96.
     */
    public static final int CALLTYPE_GET = -96;     // 0xA0
    public static final int CALLTYPE_GETNEXT = -95; // 0xA1
    public static final int CALLTYPE_GETBULK = -91; // 0xA5;

    /**
     * Security level values 1 to 3 are passed straight to the v3 target; the factory requires
     * authentication settings for 2 and 3 and privacy settings for 3 only.
     */
    static
    {
        /* SECURITY LEVEL */
        SECURITY_LEVELS.put("auth_priv", 3);
        SECURITY_LEVELS.put("auth_nopriv", 2);
        SECURITY_LEVELS.put("noauth_nopriv", 1);

        /* AUTHENTICATION TYPES */
        AUTH_TYPES = new HashMap<>();
        AUTH_TYPES.put("authSHA", AuthSHA.ID);
        AUTH_TYPES.put("authMD5", AuthMD5.ID);

        /* PRIVACY TYPES */
        PRIV_TYPES = new HashMap<>();
        PRIV_TYPES.put("privAES256", PrivAES256.ID);
        PRIV_TYPES.put("privAES192", PrivAES192.ID);
        PRIV_TYPES.put("privAES128", PrivAES128.ID);
        PRIV_TYPES.put("privDES", PrivDES.ID);
        PRIV_TYPES.put("priv3DES", Priv3DES.ID);

        /* Versions */
        SNMP_VERSIONS = new HashMap<>();
        // SNMPv1 is version number 0. "v2" is an alias of "v2c", and the factory only tells v3
        // apart from every other version.
        SNMP_VERSIONS.put("v1", 0);
        SNMP_VERSIONS.put("v2", SnmpConstants.version2c);
        SNMP_VERSIONS.put("v2c", SnmpConstants.version2c);
        SNMP_VERSIONS.put("v3", SnmpConstants.version3);
    }
}
