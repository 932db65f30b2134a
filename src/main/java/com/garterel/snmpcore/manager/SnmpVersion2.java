package com.garterel.snmpcore.manager;

import com.garterel.exuno.logging.ExUnoLogger;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Extension of SnmpManager for SNMP Version 2. Creates Community Target.
 */
public class SnmpVersion2 extends SnmpManager
{
    /**
     * Constructor
     * @param ipAddress  IP address of the snmp agent
     * @param port to the snmp agent
     * @param retries # of times to retry transaction before dropping packet
     * @param timeout time to wait before timing out on snmp calls
     * @param communityString community string for SNMP v1 and v2c
     * @throws IOException
     */
    public SnmpVersion2(String ipAddress, String port, int retries, int timeout,
                        String communityString) throws IOException
    {
        super(ipAddress, port, retries, timeout);
        ExUnoLogger.debug("Initializing SNMPv2 Manager");
        ExUnoLogger.debug("Configuring Community Target");
        target = new CommunityTarget();
        // This manager always sends v2c requests.
        target.setVersion(SnmpConstants.version2c);
        // SNMP4J parses the address in the form "<ip>/<port>".
        target.setAddress(new UdpAddress(ipAddress + "/" + port));
        target.setRetries(this.retries);
        // Already in milliseconds, converted by the SnmpManager constructor.
        target.setTimeout(this.timeout);
        setCommunityString(communityString);
    }

    /**
     * @return SnmpVersion2 Manager that matches constructor parameters
     */
    @Override
    public Object clone()
    {
        ExUnoLogger.debug("Cloning SNMPv2 Manager");
        try
        {
            // Builds a new manager with its own transport from the stored settings; throws
            // UncheckedIOException if the transport cannot be created.
            return new SnmpVersion2(ipAddress, port, retries, timeout, getCommunityString());
        }
        catch (IOException e)
        {
            ExUnoLogger.debug(e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sets the community string with OctetString
     * @param communityString
     */
    private void setCommunityString(String communityString)
    {
        ((CommunityTarget) target).setCommunity(new OctetString(communityString));
    }

    /**
     * @return the community string as a String
     */
    private String getCommunityString()
    {
        return ((CommunityTarget) target).getCommunity().toString();
    }
}
