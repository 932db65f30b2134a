/*
 * Describes one metric definition: a label, a base unit and a converted unit, a data type, a key
 * flag, tags, and an optional exUnoKey and sub-map key. Constructors set every field once, and the
 * class only reads them afterward. The has* methods report which optional parts were supplied, and
 * hasConversion reports whether the two units differ.
 */
package com.garterel.nimble.storage;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;

import java.util.HashSet;
import java.util.Set;

class RestMetric
{
	private String label = null;
	private ExUnoUnit baseUnit = null;
	private ExUnoUnit convertedUnit = null;
	private ExUnoDataType type = null;
	private boolean isKey = false;
	/**
	 * Starts as an empty set, so metrics built without tags return an empty set from getTags.
	 * Constructors that take tags store the given set itself, so later changes to that set show
	 * through here.
	 */
	private Set<String> tags = new HashSet<String>();
	/**
	 * Set only by the first constructor; all other constructors leave it null, so hasSubKey is
	 * false for them.
	 */
	private String subMapKey = null;
	private String exUnoKey;
	
	RestMetric(String subMapKey, String label, ExUnoUnit baseUnit, ExUnoDataType type, boolean isKey)
	{
		this.subMapKey = subMapKey;
		this.label = label;
		this.baseUnit = baseUnit;
		// No converted unit is given here, so it equals the base unit and hasConversion returns
		// false.
		this.convertedUnit = baseUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = null;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoDataType type, boolean isKey)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = baseUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = null;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoDataType type, boolean isKey, String exUnoKey)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = baseUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = exUnoKey;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoUnit convertedUnit, ExUnoDataType type, boolean isKey)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = convertedUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = null;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoUnit convertedUnit, ExUnoDataType type, boolean isKey, String exUnoKey)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = convertedUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = exUnoKey;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoDataType type, boolean isKey, Set<String> tags)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = baseUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = null;
		this.tags = tags;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoDataType type, boolean isKey, String exUnoKey, Set<String> tags)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = baseUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = exUnoKey;
		this.tags = tags;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoUnit convertedUnit, ExUnoDataType type, boolean isKey, Set<String> tags)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = convertedUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = null;
		this.tags = tags;
	}
	
	RestMetric(String label, ExUnoUnit baseUnit, ExUnoUnit convertedUnit, ExUnoDataType type, boolean isKey, String exUnoKey, Set<String> tags)
	{
		this.label = label;
		this.baseUnit = baseUnit;
		this.convertedUnit = convertedUnit;
		this.isKey = isKey;
		this.type = type;
		this.exUnoKey = exUnoKey;
		this.tags = tags;
	}
	
	String getLabel()
	{
		return label;
	}
	
	ExUnoUnit getBaseUnit()
	{
		return baseUnit;
	}
	
	ExUnoUnit getConvertedUnit()
	{
		return this.convertedUnit;
	}
	
	boolean isKey()
	{
		return isKey;
	}
	
	ExUnoDataType getType()
	{
		return type;
	}
	
	String getExUnoKey()
	{
		return this.exUnoKey;
	}
	
	boolean hasExUnoKey()
	{
		// True only when a constructor with an exUnoKey parameter received a non-null value.
		return exUnoKey != null;
	}
	
	boolean hasConversion()
	{
		// baseUnit must be non-null, since equals is called on it. For example, baseUnit and
		// convertedUnit both set to the same unit give false.
		return !this.baseUnit.equals(this.convertedUnit);
	}
	
	Set<String> getTags()
	{
		return this.tags;
	}
	
	String getSubMapKey()
	{
		return this.subMapKey;
	}
	
	boolean hasSubKey()
	{
		return this.subMapKey != null;
	}
}
