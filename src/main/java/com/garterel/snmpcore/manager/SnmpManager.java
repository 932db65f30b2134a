package com.garterel.snmpcore.manager;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.snmpcore.SnmpCoreConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.snmp4j.AbstractTarget;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * Parent class of SNMP connectors that cannot be instantiated on their own. Accepts configuration settings from child
 * classes and abstracts retrieval of SNMP data from the Snmp object embedded within the class.
 */
public abstract class SnmpManager
{
    protected String ipAddress;
    protected String port;
    protected int retries;
    protected int timeout;
    protected Snmp snmp;
    /**
     * Stays null in this class; each subclass constructor assigns it, and every walk sends its
     * requests to it.
     */
    protected AbstractTarget target = null;

    /**
     * Constructor
     * @param ipAddress
     * @param port
     * @param retries
     * @param timeout timeout in seconds
     * @throws IOException
     */
    public SnmpManager(String ipAddress, String port, int retries, int timeout) throws IOException
    {
        // Each manager owns its own UDP transport and Snmp session, and the session is closed at
        // the end of every walk.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
        snmp = new Snmp(transport);
        this.ipAddress = ipAddress;
        this.port = port;
        this.retries = retries;
        // Stored in milliseconds, the unit the subclasses hand to the target: a timeout of 30
        // becomes 30000.
        this.timeout = timeout * 1000;
    }

    /**
     * Walks the oid(s) provided and returns data from the Snmp request
     * @param oids one or more OIDs to walk
     * @return VariableBinding List containing the Snmp results
     * @throws ExUnoException
     */
    public ArrayList<VariableBinding> walk(Collection<OID> oids) throws ExUnoException
    {
        return walk(oids.toArray(new OID[oids.size()]));
    }

    /**
     * Walks the oid(s) provided and returns data from the Snmp request
     * @param oids one or more OIDs to walk
     * @return VariableBinding List containing the Snmp results
     * @throws ExUnoException
     */
    public ArrayList<VariableBinding> walk(OID... oids) throws ExUnoException
    {
        ExUnoLogger.debug("SnmpManager Walking OIDs: " + Arrays.toString(oids));
        try
        {
            // Listening must start before requests are sent, or replies arriving on the UDP
            // transport are not read.
            snmp.listen();

            // Trailing zeros are stripped first so each OID names a subtree to walk; for example
            // 1.3.6.1.2.1.1.1.0 is walked as 1.3.6.1.2.1.1.1.
            List<TreeEvent> treeEvents = getTreeEventsFromOids(stripExtraneousSubIdentifiers(oids));
            ArrayList<VariableBinding> results = getResultsFromTreeEvents(treeEvents);

            ExUnoLogger.debug("Results of Walking OIDs: " + Arrays.toString(oids) + "\n" + results.toString());
            return results;
        }
        catch (IOException ex)
        {
            String errorMessage = "Problem Walking OIDs: " + Arrays.toString(oids);
            ExUnoLogger.error(errorMessage + ", " + ex.getMessage());
            throw new ExUnoException(errorMessage, ex);
        }
        finally
        {
            // Runs on success and on failure, so the session is closed after every walk.
            close();
        }
    }

    /**
     * Closes the Snmp connection
     */
    private void close()
    {
        ExUnoLogger.debug("SnmpManager Closing on " + ipAddress + ":" + port);
        try
        {
            snmp.close();
        }
        catch (IOException e)
        {
            ExUnoLogger.debug("Problem Closing on " + ipAddress + ":" + port + " - " + e.getMessage(), e);
        }
    }

    /**
     * Returns a list of TreeEvents (SNMP Results) by walking a subtree of the OIDs provided by the User
     * @param oids - array of OIDs to walk
     * @return TreeEvents produced by SNMP walk
     */
    private List<TreeEvent> getTreeEventsFromOids(OID... oids)
    {
        ExUnoLogger.debug("Walking Subtrees from OIDs: " + Arrays.toString(oids));
        // Uses the target set by the subclass; one TreeEvent list covers all the given root OIDs.
        return new TreeUtils(snmp, new DefaultPDUFactory()).walk(target, oids);
    }

    /**
     * Converts a list of TreeEvents to VariableBindings
     * @param events list of TreeEvents produced by SNMP Walk
     * @return a list of VariableBindings produced by SNMP walk
     */
    private ArrayList<VariableBinding> getResultsFromTreeEvents(List<TreeEvent> events)
    {
        ExUnoLogger.debug("Parsing Results from Subtrees");

        ArrayList<VariableBinding> results = new ArrayList<>();

        for (TreeEvent event : events)
        {
            results.addAll(getVariableBindings(event));
        }
        return results;
    }

    /**
     * Converts a TreeEvent (SNMP result) to VariableBinding(s)
     * @param treeEvent SNMP result
     * @return VariableBinding of the result
     */
    private Collection<VariableBinding> getVariableBindings(TreeEvent treeEvent)
    {
        ExUnoLogger.debug("Getting variable bindings from Tree Event");
        // A failed subtree is logged and yields no bindings instead of an exception, so walk can
        // return partial or empty results.
        if (treeEvent.isError())
        {
            ExUnoLogger.debug("Snmp Walk Error: " + treeEvent.getErrorMessage());
            return new ArrayList<>();
        }
        VariableBinding[] variableBindings = treeEvent.getVariableBindings();
        if (variableBindings == null)
        {
            ExUnoLogger.debug("No variable bindings found for Tree Event.");
            return new ArrayList<>();
        }
        ExUnoLogger.debug("Found " + variableBindings.length + " Variable Bindings for Tree Event.");
        // Fixed-size view over the array; the caller copies it into its own list with addAll.
        return Arrays.asList(variableBindings);
    }

    /**
     * Removes Extraneous Sub-Identifiers (a 0 on the end of the OID)
     * @param oids
     * @return the OIDs without a trailing 0
     */
    private OID[] stripExtraneousSubIdentifiers(OID... oids)
    {
        ExUnoLogger.debug("Removing Extraneous Sub-Identifiers from OIDs.");
        // Replaces elements of the passed array in place, but copies each OID before trimming so
        // the caller's OID objects keep their value. Only one trailing 0 is removed: 1.3.6.0.0
        // becomes 1.3.6.0.
        for (int i = 0; i < oids.length; i++)
        {
            if (oids[i].last() == 0)
            {
                String oldOid = oids[i].toString();
                oids[i] = new OID(oids[i]);
                oids[i].removeLast();
                String newOid = oids[i].toString();
                ExUnoLogger.debug("Removed Extraneous Sub-Identifier from OID: (" + oldOid + " -> " + newOid + ")");
            }
        }
        return oids;
    }

    /**
     * @return The object id of the device
     */
    public String discoverModel() throws ExUnoException
    {
        ExUnoLogger.debug("Attempting to discover model id through snmp.");
        OID oid = new OID(SnmpCoreConstants.SYS_OBJECT_OID);
        ArrayList<VariableBinding> results = walk(oid);

        // Exactly one binding is expected from this walk; none or several count as a failure.
        if (results == null || results.size() != 1 || results.get(0) == null)
        {
            throw new ExUnoException("Could not determine model id.");
        }
        return results.get(0).toValueString();
    }

    /**
     * @return The description of the device, or an empty string if it could not be determined
     */
    public String discoverDescription() throws ExUnoException
    {
        ExUnoLogger.debug("Attempting to discover model description through snmp.");
        OID oid = new OID(SnmpCoreConstants.SYS_DESC);
        ArrayList<VariableBinding> results = walk(oid);

        // Unlike discoverModel, a missing or ambiguous result gives an empty string, though a
        // transport failure in walk still throws.
        if (results == null || results.size() != 1)
        {
            return "";
        }
        return results.get(0).toValueString();
    }



    @Override
    public Object clone()
    {
        // The base class cannot be cloned; each subclass overrides this to rebuild a manager from
        // its own settings.
        throw new AssertionError("SnmpManager base class clone not implemented!");
    }

    /**
     * @return IP address of the snmp agent
     */
    public String getIpAddress()
    {
        return ipAddress;
    }

    /**
     * @return port number
     */
    public String getPort()
    {
        return port;
    }

    /**
     * @return snmp version
     */
    public int getVersion()
    {
        // -1 means no target has been configured.
        return target != null ? target.getVersion() : -1;
    }
}
