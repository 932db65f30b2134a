package com.garterel.snmpcore.manager;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.snmpcore.SnmpCoreConstants;

import java.io.IOException;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;

/**
 * Creates an SNMP manager from the connection information provided. Inspects the 'snmp_version' value and calls
 * the corresponding helper method for that version.
 */
public class SnmpManagerFactory
{
    /**
     * Returns a new SnmpManager for the snmp version specified in the connection info
     * @param connectionInfo Connection information
     * @return SnmpManager for version 3, otherwise the version 2 manager
     */
    public static SnmpManager getInstance(ConnectionInfo connectionInfo) throws ExUnoException
    {
        ExUnoLogger.debug("Instantiating SnmpManager");
        String snmpVersion = connectionInfo.get("snmp_version");
        if (snmpVersion == null)
        {
            ExUnoLogger.debug("Using default 'snmp_version' of 'v2c'");
            // A missing version selects the community-based v2c manager.
            snmpVersion = "v2c";
        }

        if (isVersion3(snmpVersion))
        {
            ExUnoLogger.debug("Creating Snmp Manager V3");
            return getVersion3(connectionInfo);
        }
        else
        {
            ExUnoLogger.debug("Creating Snmp Manager V2");
            // v1, v2 and v2c all end here and get the community-based manager.
            return getVersion2(connectionInfo);
        }
    }

    /**
     * Helper method that instantiates a SNMP Version 2 Manager with values from the connection info.
     * @param connectionInfo
     * @return SnmpVersion2
     */
    private static SnmpVersion2 getVersion2(ConnectionInfo connectionInfo) throws ExUnoException
    {
        ExUnoLogger.debug("Getting 'management_ip' from ConnectionInfo.");
        String managementIp = getRequiredValue(connectionInfo, "management_ip");
        ExUnoLogger.debug("Getting 'snmp_port'.");
        // Unlike the v3 path, the port is optional here and falls back to 161 when missing,
        // non-numeric or out of range.
        String port = getSnmpPort(connectionInfo);
        ExUnoLogger.debug("Getting 'community_string' from ConnectionInfo.");
        String communityString = getRequiredValue(connectionInfo, "community_string");
        ExUnoLogger.debug("Getting 'snmp_retries' from ConnectionInfo.");
        // Retries default to 3 and the timeout to 30 seconds; the SnmpManager constructor converts
        // the timeout to milliseconds.
        int retries = getOptionalIntValueWithDefault(connectionInfo, "snmp_retries", 3);
        ExUnoLogger.debug("Getting 'snmp_timeout' from ConnectionInfo.");
        int timeout = getOptionalIntValueWithDefault(connectionInfo, "snmp_timeout", 30);
        ExUnoLogger.debug("Instantiating SnmpVersion2 Manager.");
        try
        {
            return new SnmpVersion2(managementIp,port, retries, timeout, communityString);
        }
        catch (IOException ex)
        {
            ExUnoLogger.error("Could not instantiate SnmpVersion2 Manager");
            throw new ExUnoException("Could not instantiate SnmpVersion2 Manager",ex);
        }
    }

    /**
     * Helper method that instantiates a SNMP Version 3 Manager with values from the connection info.
     * @param connectionInfo
     * @return SnmpVersion3
     */
    private static SnmpVersion3 getVersion3(ConnectionInfo connectionInfo) throws ExUnoException
    {
        ExUnoLogger.debug("Getting 'management_ip' from ConnectionInfo.");
        String managementIp = getRequiredValue(connectionInfo, "management_ip");
        ExUnoLogger.debug("Getting 'snmp_port'.");
        // Required for v3 and passed on as given, without the range check used for v2.
        String port = getRequiredValue(connectionInfo, "snmp_port");
        ExUnoLogger.debug("Getting 'user' from ConnectionInfo");
        String user = getRequiredValue(connectionInfo, "user");
        ExUnoLogger.debug("Getting 'security_level' from ConnectionInfo");
        String securityLevelString = getRequiredValue(connectionInfo, "security_level");
        ExUnoLogger.debug("Getting 'snmp_retries' from ConnectionInfo.");
        int retries = getOptionalIntValueWithDefault(connectionInfo, "snmp_retries", 3);
        ExUnoLogger.debug("Getting 'snmp_timeout' from ConnectionInfo.");
        int timeout = getOptionalIntValueWithDefault(connectionInfo, "snmp_timeout", 30);

        ExUnoLogger.debug("Getting 'securityLevelInt' from constants");
        // Checked before get so an unknown level fails with a message naming the valid keys
        // instead of a NullPointerException when unboxing.
        if (!SnmpManagerConstants.SECURITY_LEVELS.containsKey(securityLevelString))
        {
            throw new ExUnoException("Could not instantiate SnmpVersion3 Manager. Invalid security_level: '"
                    + securityLevelString + "'. Use key in SnmpManagerConstants.SECURITY_LEVELS.");
        }
        int securityLevelInt = SnmpManagerConstants.SECURITY_LEVELS.get(securityLevelString);

        String authString;
        OID authOID = null;
        String authPass = null;
        //security levels that use authentication
        if (securityLevelInt == SecurityLevel.AUTH_PRIV || securityLevelInt == SecurityLevel.AUTH_NOPRIV)
        {
            ExUnoLogger.debug("Getting 'authentication_type' from ConnectionInfo");
            authString = getRequiredValue(connectionInfo, "authentication_type");
            ExUnoLogger.debug("Setting 'authOID' from authString");
            if (!SnmpManagerConstants.AUTH_TYPES.containsKey(authString))
            {
                throw new ExUnoException("Could not instantiate SnmpVersion3 Manager. Invalid authentication_type: '"
                        + authString + "'. Use key in SnmpManagerConstants.AUTH_TYPES.");
            }
            authOID = SnmpManagerConstants.AUTH_TYPES.get(authString);
            ExUnoLogger.debug("Getting 'auth_password' from ConnectionInfo");
            authPass = getRequiredValue(connectionInfo, "auth_password");
        }
        else
        {
            ExUnoLogger.debug("auth protocol not needed for security level.  Setting values to null.");
        }


        String privString;
        OID privOID = null;
        String privPass = null;
        //security level that uses privacy
        if (securityLevelInt == SecurityLevel.AUTH_PRIV)
        {
            ExUnoLogger.debug("Getting 'privacy_type' from ConnectionInfo");
            privString = getRequiredValue(connectionInfo, "privacy_type");
            ExUnoLogger.debug("Setting 'privOID' from privString");
            if (!SnmpManagerConstants.PRIV_TYPES.containsKey(privString))
            {
                throw new ExUnoException("Could not instantiate SnmpVersion3 Manager. Invalid privacy_type: '"
                        + privString + "'. Use key in SnmpManagerConstants.PRIV_TYPES.");
            }
            privOID = SnmpManagerConstants.PRIV_TYPES.get(privString);
            ExUnoLogger.debug("Getting 'priv_password' from ConnectionInfo");
            privPass = getRequiredValue(connectionInfo, "priv_password");
        }
        else
        {
            ExUnoLogger.debug("priv protocol not needed for security level.  Setting values to null.");
        }

        ExUnoLogger.debug("Instantiating SnmpVersion3 Manager.");
        try
        {
            // Protocol OIDs and passwords not used by the chosen security level are passed as
            // null.
            return new SnmpVersion3(managementIp, port,retries, timeout,
                    securityLevelInt, authOID, privOID, user, authPass, privPass);
        }
        catch (IOException ex)
        {
            ExUnoLogger.error("Could not instantiate SnmpVersion3 Manager");
            throw new ExUnoException("Could not instantiate SnmpVersion3 Manager",ex);
        }
    }

    private static boolean isVersion3(String version)
    {
        // The version must be a key of SNMP_VERSIONS: any other name returns null, and unboxing it
        // for the comparison throws NullPointerException.
        return SnmpManagerConstants.SNMP_VERSIONS.get(version) == SnmpConstants.version3;
    }

    /**
     * Helper method that returns the optional parameter described by key if it exists in connection info. If not
     * it will return the default value for that key
     * @param connectionInfo key value pairs from worker
     * @param key id for the requested value
     * @param defaultValue return value if ket doesn't exist in connection info or is not an int
     * @return int returned as either the value in connection info or the default
     */
    private static int getOptionalIntValueWithDefault(ConnectionInfo connectionInfo, String key,
                                                      int defaultValue)
    {
        int returnValue = defaultValue;
        ExUnoLogger.debug("Checking for optional parameter '" + key + "'");
        // A present but non-numeric value falls back to the default with a warning; any parsed
        // integer, including zero or a negative, is kept.
        if (connectionInfo.has(key))
        {
            ExUnoLogger.debug("Optional parameter found '" + key +"'");
            String value = connectionInfo.get(key);
            try
            {
                ExUnoLogger.debug("Setting '" + key + "' to value '" + value + "'");
                returnValue = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                ExUnoLogger.warn("Value '" + value
                        + "' for parameter '" + key + "' is not an integer. Using default of '" + defaultValue + "'");
            }
        }
        else
        {
            ExUnoLogger.debug("Optional parameter not found '" + key
                    +"', using default of : " + defaultValue);
        }
        return returnValue;
    }

    /**
     * Helper method that returns the required parameter described by key. An exception is thrown if the parameter
     * doesn't exist in connection info rather than providing a default value.
     * @param connectionInfo key value pairs from worker
     * @param key id for the requested value
     * @return required value from connection info
     * @throws ExUnoException Thrown if required value doesn't exist
     */
    private static String getRequiredValue(ConnectionInfo connectionInfo, String key) throws ExUnoException
    {
        ExUnoLogger.debug("Checking for required parameter '" + key + "'");
        // Only presence is checked; the value is returned as stored.
        if (connectionInfo.has(key))
        {
            ExUnoLogger.debug("Required parameter found '" + key +"'");
            return connectionInfo.get(key);
        }
        else
        {
            String message = key +" does not exist in connection info.";
            ExUnoLogger.error(message);
            throw new ExUnoException(message);
        }
    }

    /**
     * Parses 'snmp_port' out of connection information from worker
     * @param connectionInfo from worker
     * @return parsed snmp port
     */
    private static String getSnmpPort(ConnectionInfo connectionInfo)
    {
        if (!connectionInfo.has("snmp_port"))
        {
            ExUnoLogger.debug("'snmp_port' not specified in ConnectionInfo.  Using default '161'.");
            return SnmpCoreConstants.DEFAULT_SNMP_PORT;
        }

        try
        {
            int port = Integer.parseInt(connectionInfo.get("snmp_port"));
            // If the port is not a valid number, ignore this part of connection info and use the default.
            if (port <= 0 || port > 65535)
            {
                ExUnoLogger.warn(
                        "'snmp_port'' in ConnectionInfo is not a valid number: '" + connectionInfo.get("snmp_port") + "'.  Using default '"
                                + SnmpCoreConstants.DEFAULT_SNMP_PORT + "'.");
                return SnmpCoreConstants.DEFAULT_SNMP_PORT;
            }
            else
            {
                // Returned in normalized form, so "0161" becomes "161".
                return port + "";
            }
        }
        catch (NumberFormatException ex)
        {
            // A non-numeric port also falls back to 161 instead of failing.
            ExUnoLogger.warn("'snmp_port' in ConnectionInfo is not a valid number: '" + connectionInfo.get("snmp_port") + "'.  Using default '"
                    + SnmpCoreConstants.DEFAULT_SNMP_PORT + "'.");
            return SnmpCoreConstants.DEFAULT_SNMP_PORT;
        }

    }
}
