package com.garterel.snmpcore.definition;

import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.IMetric;

import java.util.ArrayList;

/**
 * Class to represent a SNMP KeyMetric
 * <p>
 * This defines the characteristics of a Key Metric for an SNMP Resource. There are some characteristics
 * that are required so when instantiating a SnmpKeyMetric, be sure all required fields are passed into
 * the constructor. Right now, this is just type and label.
 *
 */
public class SnmpKeyMetric {

	/**
	 * A unique ID representing this metric on a Resource
	 */
	private String type;

	/**
	 * string label correlating to the Metric
	 */
	private String label;
	/**
	 * A list of tags to be included on this KeyMetric
	 */
	private ArrayList<String> tags;

	/**
	 * Constructor for instantiating a key metric without tags
	 * @param type A unique ID representing this metric on a Resource
	 * @param label A string label correlating to the Metric
	 */
	public SnmpKeyMetric(String type, String label) {
		// Type and label must both be non-null. The log line runs before the check, so a null is
		// still logged as "null" before the exception is thrown.
		ExUnoLogger.debug("Initializing SnmpKeyMetric with type '" + type + "' and label '" + label + "'");
		if (type == null || label == null){
			throw new IllegalArgumentException("This SnmpKeyMetric constructor requires type, label, units, and oid.");
		}
		this.type = type;
		this.label = label;
		// The tag list starts empty, so toMetric and toString can call tags.size() without a null
		// check.
		this.tags = new ArrayList<String>();
	}

	/**
	 * Constructor with potential tags
	 * @param type A unique ID representing this metric on a Resource
	 * @param label A string label correlating to the Metric
	 * @param tags A list of tags to be included on this KeyMetric
	 */
	public SnmpKeyMetric(String type, String label, ArrayList<String> tags) {
		// Delegating first means type and label are checked before tags. The empty list set there
		// is then replaced by the caller's list.
		this(type, label);
		if (tags == null){
			throw new IllegalArgumentException("This SnmpKeyMetric constructor requires non-null tag(s).");
		}
		// The caller's list is stored by reference, so later changes to it appear in every metric
		// this object produces afterwards.
		this.tags = tags;
	}

	/**
	 * Creates an ExUnoMetric representation for metric collection result(s)
	 * @param value Value that will be associated with this created KeyMetric
	 * @return Object containing the key metric and its appropriate value.
	 */
	public IMetric toMetric(String value) {
		ExUnoMetric keyMetric = new ExUnoMetric(type, label, value, ExUnoMetricClass.KEY);
		// Tags are attached only when there is at least one, so an empty list yields an untagged
		// metric.
		if (tags.size() > 0) {
			keyMetric.addTags(tags);
		}
		return keyMetric;
	}

	/**
	 * Creates an ExUnoMetric representation for metric collection result(s)
	 * @param value Value that will be associated with this created KeyMetric
	 * @return Object containing the key metric and its appropriate value.
	 */
	public IMetric toMetric(int value) {
		// This matches the String overload except that the value reaches ExUnoMetric as an int.
		ExUnoMetric metric = new ExUnoMetric(type, label, value, ExUnoMetricClass.KEY);
		if (tags.size() > 0) {
			metric.addTags(tags);
		}
		return metric;
	}

	/**
	 * @return A unique ID representing this metric on a Resource
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param spaces Number of spaces to indent when printed
	 * @return String representing this KeyMetric's properties
	 */
	public String toString(int spaces) {
		ExUnoLogger.trace("Stringifying SnmpKeyMetric");
		String indent = "";
		// A zero or negative count leaves indent empty. For example, spaces = 4 gives "    ".
		for (int i = 0; i < spaces; i++) {
			indent = indent + " ";
		}
		// The label appears twice, as the heading line and again under "Label:".
		String keyMetricString = indent + label + "\n" + indent + "  Type:   " + type + "\n" + indent + "  Label:  " + label;
		if (tags.size() > 0) {
			keyMetricString += "\n" + indent + "  Tags:   " + tags.toString();
		}
		return keyMetricString;
	}

	/**
	 * Default toString()
	 */
	@Override
	public String toString() {
		return toString(4);
	}	
}
