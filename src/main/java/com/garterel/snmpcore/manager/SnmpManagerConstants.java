package com.garterel.snmpcore.manager;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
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
     * PDU type codes, as SNMP4J holds them.
     */
    public static final int CALLTYPE_GET = PDU.GET;
    public static final int CALLTYPE_GETNEXT = PDU.GETNEXT;
    public static final int CALLTYPE_GETBULK = PDU.GETBULK;

    /**
     * Security levels are SNMP4J's and are passed straight to the v3 target; the factory requires
     * authentication settings for AUTH_NOPRIV and AUTH_PRIV and privacy settings for AUTH_PRIV only.
     */
    static
    {
        /* SECURITY LEVEL */
        SECURITY_LEVELS.put("auth_priv", SecurityLevel.AUTH_PRIV);
        SECURITY_LEVELS.put("auth_nopriv", SecurityLevel.AUTH_NOPRIV);
        SECURITY_LEVELS.put("noauth_nopriv", SecurityLevel.NOAUTH_NOPRIV);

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
        // "v2" is an alias of "v2c", and the factory only tells v3 apart from every other version.
        SNMP_VERSIONS.put("v1", SnmpConstants.version1);
        SNMP_VERSIONS.put("v2", SnmpConstants.version2c);
        SNMP_VERSIONS.put("v2c", SnmpConstants.version2c);
        SNMP_VERSIONS.put("v3", SnmpConstants.version3);
    }
}
