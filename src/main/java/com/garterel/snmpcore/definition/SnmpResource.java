package com.garterel.snmpcore.definition;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.snmp4j.smi.OID;

/**
 * Class to represent a SNMP Resource
 * <p>
 * This defines the characteristics of a Resource for an SNMP Model. There are some characteristics
 * that are required so when instantiating a SnmpResource, be sure all required fields are passed into
 * the constructor. Right now, this is type, label and a collection of Metrics.
 */
public class SnmpResource {
	/**
	 * Length at which the search for a shorter matching metric OID stops
	 */
	public static final int MIN_OID_LENGTH = 6;

	/**
	 * unique ID assign to this defined type of EXUno Resource
	 */
	private String type;

	/**
	 * unique label assigned to this Resource type
	 */
	private String label;

	/**
	 * Collection of Key metrics that, collectively, will identify a SnmpMetric as belonging to this SnmpResource
	 */
	private ArrayList<SnmpKeyMetric> keyDefinitions;

	/**
	 * Map of type and corresponding metric definitions that represent this Resource
	 */
	private HashMap<String, SnmpMetric> metricDefinitions;

	/**
	 * Map of OIDs to definitions
	 */
	private HashMap<OID, SnmpMetric> metricsByOid;

	/**
	 * Constructor for instantiating a Resource with no Key Metrics
	 * @param type unique ID assign to this defined type of EXUno Resource
	 * @param label unique label assigned to this Resource type
	 * @param metricDefinitions Collection of Metrics that belong to this type of SnmpResource
	 */
	public SnmpResource(String type, String label, Collection<SnmpMetric> metricDefinitions) {
		ExUnoLogger.debug("Instantiating SnmpResource of type '" + type + "' and label '" + label + "'");
		if (type == null || label == null || metricDefinitions == null) {
			throw new IllegalArgumentException("SnmpResource constructor requires type, label, metrics.");
		}
		this.type = type;
		this.label = label;

		this.metricDefinitions = new HashMap<String, SnmpMetric>();
		this.metricsByOid = new HashMap<OID, SnmpMetric>();
		for (SnmpMetric metricDefinition: metricDefinitions) {
			// A later metric with the same type or the same OID replaces the earlier one in that
			// map. If only one of the two collides, the two maps end up different sizes.
			this.metricDefinitions.put(metricDefinition.getType(), metricDefinition);
			this.metricsByOid.put(metricDefinition.getOid(), metricDefinition);
		}		
		// With no keys, getNumberOfKeys returns 0.
		this.keyDefinitions = new ArrayList<SnmpKeyMetric>();	// Empty key collection input		
	}

	/**
	 * Constructor for instantiating a Resource with key and metric definitions
	 * @param type unique ID assign to this defined type of EXUno Resource
	 * @param label unique label assigned to this Resource type
	 * @param keyDefinitions Collection of Key Metrics that, collectively, will identify a SnmpMetric as belonging to this SnmpResource
	 * @param metricDefinitions Collection of Metrics that belong to this type of SnmpResource
	 */
	public SnmpResource(String type, String label, Collection<SnmpKeyMetric> keyDefinitions, Collection<SnmpMetric> metricDefinitions) {
		// Metrics are validated first, so a null metric collection is reported before a null key
		// collection.
		this(type, label, metricDefinitions);
		if (keyDefinitions == null) {
			throw new IllegalArgumentException("This SnmpResource constructor requires keyDefinitions.");
		}
		// Key definitions are copied into a new list, so later changes to the caller's collection
		// do not reach this resource.
		this.keyDefinitions = new ArrayList<SnmpKeyMetric>(keyDefinitions);
	}

	/**
	 * @return unique ID assign to this defined type of EXUno Resource
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return unique label assigned to this Resource type
	 */
	public String getLabel() {
		return label;		
	}

	/**
	 * @return Collection of Key Metrics definitions that collectively identify a SnmpMetric as belonging to this SnmpResource
	 */
	public ArrayList<SnmpKeyMetric> getKeyDefinitions() {
		return this.keyDefinitions;
	}

	/**
	 * @return Number of Key Metrics an SnmpMetrics must have to be associated with this SnmpResouce 
	 */
	public int getNumberOfKeys() {		
		return this.keyDefinitions.size();
	}

	/**
	 * @return Collection of Metrics that belong to this type of SnmpResource
	 */
	public Collection<SnmpMetric> getMetrics() {
		// This is a live view of the map. Its order follows the HashMap, not the order the metrics
		// were supplied in.
		return this.metricDefinitions.values();
	} 

	/**
	 * @return Set of OIDs for metrics that comprise this SnmpResource defintion
	 */
	public Set<OID> getOids() {
		ExUnoLogger.debug("Getting list of OIDs for SnmpResource of type: " + this.type);
		// This is a live key view. Removing an OID from it also removes that entry from
		// metricsByOid, but not from metricDefinitions.
		return this.metricsByOid.keySet();
	}

	/**
	 * Find metric that matches the OID of an intended identified metric on a discovered Resource
	 * @param oid Metric OID to look up
	 * @return Returns legitimate SnmpMetirc that matches the correspondinging OID
	 * @throws ExUnoException if no metric definition exists for the OID
	 */
	public SnmpMetric getMetricDefinition(OID oid) throws ExUnoException {		
		ExUnoLogger.debug("Attempting to find metric definition for OID: " + oid.toDottedString() + " for resource type " + getType());
		// The lookup needs exact OID equality. An OID with an extra trailing sub-identifier does
		// not match a definition registered without it.
		SnmpMetric metricDefinition = this.metricsByOid.get(oid);		
		if (metricDefinition == null) {
			ExUnoLogger.debug("Could not find metric definition for OID: " + oid.toDottedString());
			// The prefix search runs only when the last sub-identifier is non-zero, and it only
			// logs. The exception below is thrown in either case.
			if (oid.last() != 0) {
				ExUnoLogger.debug("");
				searchForMetricDefinition(oid);
			}
			throw new ExUnoException("Could not find metric definition for OID: " + oid.toDottedString());
		}
		return metricDefinition;
	}

	/**
	 * Traverse the metricsByOid to try and find a metric whose OID is a prefix of the provided oid,
	 * logging how many Key Metrics that would imply.
	 * @param oid OID for the metric that is being evaluated
	 */
	private void searchForMetricDefinition(OID oid) {
		ExUnoLogger.debug("Searching for metric definition for OID: " + oid.toDottedString());
		// The OID is copied so that removeLast never alters the caller's OID.
		OID searchOid = new OID(oid);
		searchOid.removeLast();
		// The first dropped sub-identifier counts as one key, and each further drop adds one. For
		// example, a 10-part OID whose 8-part prefix is defined gives numKeys = 2.
		int numKeys = 1;
		// The search stops once the candidate has MIN_OID_LENGTH (6) or fewer sub-identifiers. A
		// definition OID that short is never reported here.
		while (searchOid.size() > MIN_OID_LENGTH) {
			SnmpMetric possibleMatchingDefinition = this.metricsByOid.get(searchOid);
			if (possibleMatchingDefinition != null) {				
				ExUnoLogger.debug(
						"Found possible match for OID '" + oid.toDottedString() + "'." + "\n" +
						"OID '" + searchOid.toDottedString() + "' is used by Metric:\n" + 
								possibleMatchingDefinition.toString() + "\n" +
						"Possible match for OID '" + oid.toDottedString() + "' implies that Resource type '" +
						this.type + "' requires " + numKeys + " Key Metric(s)." 
				);
				return;
			} else {				
				searchOid.removeLast();
				numKeys++;
			}
		}
		ExUnoLogger.debug("No potential metric definition for OID: " + oid.toDottedString());
	}

	/**
	 * @param spaces Number of spaces to indent when printed
	 * @return String representing this Resource's properties
	 */
	public String toString(int spaces) {
		ExUnoLogger.trace("Stringifying SnmpResource");
		String indent = "";
		for (int i = 0; i < spaces; i++) {
			indent = indent + " ";
		}
		String resourceString = "\n\n" + indent + label + "\n" + indent + "  Type:  " + type + "\n" + indent + "  Label:  " + label;
		if (keyDefinitions.size() > 0) {			
			resourceString += "\n\n" + indent + "  --- Keys ---" + keyDefinitionsToString(spaces);
		}
		// This is the same as metricDefinitions.size(): the number of distinct metric types kept
		// after duplicates collapsed.
		if (metricDefinitions.values().size() > 0) {
			resourceString += "\n\n" + indent + "  --- Metrics ---" + metricsDefinitionsToString(spaces);
		} else {
			resourceString += "\n\n" + indent + "  --- Metricless ---";
		}
		return resourceString;
	}

	/**
	 * Default toString()
	 */
	@Override
	public String toString() {
		return toString(4);
	}

	/**
	 * Print out all the key metrics by looping through them and calling each toString()
	 * @param spaces Number of spaces to indent when printed
	 * @return String representing options of Key Metric(s)
	 */
	private String keyDefinitionsToString(int spaces) {
		String keySring = "";
		for(SnmpKeyMetric key : this.keyDefinitions)	{
			keySring += "\n\n" + key.toString(spaces + 4);
		}		
		return keySring;
	}

	/**
	 * Print out the resource's metric(s) by looping through them and calling each toString()
	 * @param spaces Number of spaces to indent when printed
	 * @return String representing Metric(s)
	 */
	private String metricsDefinitionsToString(int spaces) {
		String metricString = "";
		for (SnmpMetric metric : this.metricDefinitions.values()) {
			metricString += "\n\n" + metric.toString(spaces + 4);
		}
		return metricString;
	}	

}
