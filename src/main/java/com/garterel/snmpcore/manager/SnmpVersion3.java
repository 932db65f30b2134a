package com.garterel.snmpcore.manager;

import com.garterel.exuno.logging.ExUnoLogger;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Extension of SnmpManager for SNMP Version 3. Creates User Target, Security Model and User.
 */
public class SnmpVersion3 extends SnmpManager
{
    protected int securityLevel;
    protected OID authType;
    protected OID privType;
    protected String user;
    protected String authPassword;
    protected String privPassword;

    /**
     * Constructor
     * @param ipAddress of the snmp agent
     * @param port to the snmp agent
     * @param retries # of times to retry transaction before dropping packet
     * @param timeout time to wait before timing out on snmp calls
     * @param securityLevel of the user
     * @param authType of the user
     * @param privType of the user
     * @param user name of the user
     * @param authPassword password for the user
     * @param privPassword password for the user
     * @throws IOException
     */
    public SnmpVersion3(String ipAddress, String port, int retries,int timeout, int securityLevel,
                        OID authType, OID privType, String user, String authPassword,
                        String privPassword) throws IOException
    {
        super(ipAddress, port, retries, timeout);
        ExUnoLogger.debug("Initializing SNMPv3 Manager");
        this.securityLevel = securityLevel;
        this.authType = authType;
        this.privType = privType;
        this.user = user;
        this.authPassword = authPassword;
        this.privPassword = privPassword;

        ExUnoLogger.debug("Configuring User Target");
        target = new UserTarget();
        target.setVersion(SnmpConstants.version3);
        target.setAddress(new UdpAddress(ipAddress + "/" + port));
        target.setRetries(this.retries);
        target.setTimeout(this.timeout);
        // One of SNMP4J's levels, from SECURITY_LEVELS.
        target.setSecurityLevel(this.securityLevel);
        target.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
        // The security name must match the user added to the USM below so requests are signed and
        // encrypted with that user's keys.
        target.setSecurityName(new OctetString(this.user));

        ExUnoLogger.debug("Configuring Security Model");
        // snmp4j 3 registers neither authMD5 nor authSHA by default, so the set that holds every
        // protocol of SnmpManagerConstants is added first.
        SecurityProtocols.getInstance().addPredefinedProtocolSet(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        // Registered in the process-wide SecurityModels singleton, so every construction, clone
        // included, registers a USM there, not on this session alone.
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        SecurityModels.getInstance().addSecurityModel(usm);

        ExUnoLogger.debug("Adding User to Security Model");
        OctetString authPasswordOctet = null;
        // Passwords are null for security levels that do not use them, together with the matching
        // authType or privType, so they are wrapped only when present.
        if (authPassword != null)
        {
           authPasswordOctet = new OctetString(authPassword);
        }

        OctetString privPasswordOctet = null;
        if (privPassword != null)
        {
            privPasswordOctet = new OctetString(privPassword);
        }

        UsmUser usmUser = new UsmUser(new OctetString(user), authType, authPasswordOctet,
                privType, privPasswordOctet);
        // Added under the same security name that the target uses.
        snmp.getUSM().addUser(usmUser.getSecurityName(), usmUser);
    }

    /**
     * @return SnmpVersion3 Manager that matches constructor parameters
     */
    @Override
    public Object clone()
    {
        ExUnoLogger.debug("Cloning SNMPv3 Manager");
        try
        {
            // Rebuilds the manager from the stored settings, which sets up a new transport and
            // adds the user again; throws UncheckedIOException if the transport cannot be created.
            return new SnmpVersion3(ipAddress, port, retries, timeout, securityLevel, authType, privType,
                    user, authPassword, privPassword);
        }
        catch (IOException e)
        {
            ExUnoLogger.debug(e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }
}
