package com.garterel.snmpcore.definition;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.IMetric;

import java.math.BigInteger;
import java.util.ArrayList;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Class to represent a SNMP Metric
 * <p>
 * This defines the characteristics of a Metric for an SNMP Resource. There are some characteristics
 * that are required so when instantiating a SnmpMetric, be sure all required fields are passed into
 * the constructor. Right now, this is just type, label, units and the OID of the value of the metric (
 * the subtree in the MIB that contians the value of the metric when querying for this metric).
 *
 */
public class SnmpMetric {
	/**
	 * A unique ID representing this metric on a Resource
	 */
	private String type;

	/**
	 * string label correlating to the Metric
	 */
	private String label;

	/**
	 * ExUno units to be associated with this metric
	 */
	private ExUnoUnit units;

	/**
	 * A list of tags to be included on this Metric
	 */
	private ArrayList<String> tags;

	/**
	 * OID pointer to where this Metric can be queries
	 */
	private OID oid;

	/**
	 * Constructor for metric instantiation
	 * @param type A unique ID representing this metric on a Resource
	 * @param label A string label correlating to the Metric
	 * @param units ExUno units to be associated with this metric
	 * @param oid OID pointer to where this Metric can be queries
	 */
	public SnmpMetric(String type, String label, ExUnoUnit units, OID oid) {
		ExUnoLogger.debug("Instantiating SnmpMetric of type '" + type + "' and label '" + label + "'");
		// All four fields are required. Tags are the only optional part of a metric.
		if (type == null || label == null || units == null || oid == null) {
			throw new IllegalArgumentException("This SnmpMetric constructor requires type, label, units, and oid.");
		}
		this.type = type;
		this.label = label;
		this.units = units;
		this.oid = oid;		
		// The tag list defaults to empty, so createMetric and toString never see a null list.
		tags = new ArrayList<String>();
	}

	/**
	 * Constructor for metric instantiation with optional tags
	 * @param type A unique ID representing this metric on a Resource
	 * @param label A string label correlating to the Metric
	 * @param units ExUno units to be associated with this metric
	 * @param oid OID pointer to where this Metric can be queries
	 * @param tags A list of tags to be included on this Metric
	 */
	public SnmpMetric(String type, String label, ExUnoUnit units, OID oid, ArrayList<String> tags) {
		// The four required fields are checked before tags, so a call missing both a required
		// field and tags reports the required field.
		this(type, label, units, oid);
		if (tags == null) {
			throw new IllegalArgumentException("This SnmpMetric constructor constructor requires non-null tag(s).");
		}
		// The caller's list is stored by reference, so changes to it affect every metric built
		// afterwards.
		this.tags = tags;
	}

	/**
	 * Determines the data type of the variable in an SNMP result
	 * @param varBind Contains the 'return' of an SNMP call
	 * @return Data type (Integer or String) of the variable in the VariableBinding
	 */
	private ExUnoDataType getDataType(VariableBinding varBind) {
		// Only Integer32, UnsignedInteger32 and Counter64, or their subclasses, count as INTEGER.
		// Any other variable, including a null one, falls through to STRING.
		ExUnoLogger.debug("Getting data type from varBind.");
		Variable variable = varBind.getVariable();
		if (variable instanceof Integer32) {
			ExUnoLogger.debug("Variable class is Integer32 - Data Type is Integer");
			return ExUnoDataType.INTEGER;
		}
		if (variable instanceof UnsignedInteger32) {
			ExUnoLogger.debug("Variable class is UnsignedInteger32 - Data Type is Integer");
			return ExUnoDataType.INTEGER;
		}
		if (variable instanceof Counter64) {
			ExUnoLogger.debug("Variable class is Counter64 - Data Type is Integer");
			return ExUnoDataType.INTEGER;
		}
		ExUnoLogger.debug("Variable class is not a known Integer - Data Type is String");
		return ExUnoDataType.STRING;
	}

	/**
	 * Converts collection of SNMP result(s) into wrapped Metric
	 * @param varBind Contains the 'return' of an SNMP call
	 * @return Object containing the metric and its appropriate value.
	 */
	public IMetric toMetric(VariableBinding varBind) {	
		return createMetric(varBind, false);
	}

	/**
	 * Converts collection of SNMP result(s) into wrapped KeyMetric
	 * @param varBind Contains the 'return' of an SNMP call
	 * @return Object containing the key metric and its appropriate value.
	 */
	public IMetric toKeyMetric(VariableBinding varBind) {		
		// This is the same conversion as toMetric, differing only in the KEY metric class.
		return createMetric(varBind, true);
	}

	/**
	 * Converts collection of SNMP result(s)in to ExUnoMetric or ExUnoKeyMetric
	 * @param varBind Contains the 'return' of an SNMP call
	 * @param isKey Whether the created metric is a key metric
	 * @return Object containing the KeyMetric or metric and its appropriate value.
	 */
	private IMetric createMetric(VariableBinding varBind, boolean isKey) {
		ExUnoLogger.debug("Converting SnmpMetric to ExUnoMetric");
		ExUnoMetricClass metricClass = isKey ? ExUnoMetricClass.KEY : ExUnoMetricClass.METRIC;
		Variable variable = varBind.getVariable();
		// An integer variable is passed as its number (a Counter64 unsigned, TimeTicks in
		// hundredths of a second), any other as its text form. isKey only chooses KEY or METRIC,
		// and units are attached in both cases.
		ExUnoMetric metric;
		if (getDataType(varBind) == ExUnoDataType.INTEGER) {
			BigInteger number = variable instanceof Counter64 ? new BigInteger(Long.toUnsignedString(variable.toLong())) : BigInteger.valueOf(variable.toLong());
			metric = new ExUnoMetric(type, label, number, metricClass, units);
		} else {
			metric = new ExUnoMetric(type, label, varBind.toValueString(), metricClass, units);
		}
		if (tags.size() > 0) {
			metric.addTags(tags);
		}
		return metric;
	}

	/**
	 * @return Unique ID representing this metric on a Resource
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @return OID pointer to where this Metric can be queried
	 */
	public OID getOid() {
		return this.oid;
	}

	/**
	 * @param spaces Number of spaces to indent when printed
	 * @return String representing this Metric's properties
	 */
	public String toString(int spaces) {
		ExUnoLogger.trace("Stringifying SnmpMetric");
		String indent = "";
		for (int i = 0; i < spaces; i++) {
			indent = indent + " ";
		}
		// The constructor rejects null units and oid, so neither call here can throw a
		// NullPointerException.
		String metricString = indent + label + "\n" + indent + "  Type:   " + type + "\n" + indent + "  Label:  " + label + "\n" + indent + "  Units:  " + units.toString() + "\n" + indent + "  OID:    " + oid.toDottedString();
		if (tags.size() > 0) {
			metricString += "\n" + indent + "  Tags:   " + tags.toString();
		}
		return metricString;
	}

	/**
	 * Default toString()
	 */
	@Override
	public String toString() {
		return toString(4);
	}
}
