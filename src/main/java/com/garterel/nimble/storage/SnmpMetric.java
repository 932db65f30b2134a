/*
 * Describes one SNMP metric by base unit, converted unit, data type and optional exUnoKey. It
 * keeps RestMetric's unit and key handling but has no label, key flag, tags or sub-map key.
 */
package com.garterel.nimble.storage;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;

class SnmpMetric
{
  private ExUnoUnit baseUnit = null;
  private ExUnoUnit convertedUnit = null;
  private ExUnoDataType type = null;
  private String exUnoKey;

  SnmpMetric(ExUnoUnit baseUnit, ExUnoDataType type)
  {
    this.baseUnit = baseUnit;
    // Defaults to the base unit when none is given, so hasConversion returns false.
    this.convertedUnit = baseUnit;
    this.type = type;
    this.exUnoKey = null;
  }

  SnmpMetric(ExUnoUnit baseUnit, ExUnoDataType type, String exUnoKey)
  {
    this.baseUnit = baseUnit;
    this.convertedUnit = baseUnit;
    this.type = type;
    this.exUnoKey = exUnoKey;
  }

  SnmpMetric(ExUnoUnit baseUnit, ExUnoUnit convertedUnit, ExUnoDataType type)
  {
    this.baseUnit = baseUnit;
    this.convertedUnit = convertedUnit;
    this.type = type;
    this.exUnoKey = null;
  }

  SnmpMetric(ExUnoUnit baseUnit, ExUnoUnit convertedUnit, ExUnoDataType type, String exUnoKey)
  {
    this.baseUnit = baseUnit;
    this.convertedUnit = convertedUnit;
    this.type = type;
    this.exUnoKey = exUnoKey;
  }

  ExUnoUnit getBaseUnit()
  {
    return baseUnit;
  }

  ExUnoUnit getConvertedUnit()
  {
    return this.convertedUnit;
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
    return exUnoKey != null;
  }

  boolean hasConversion()
  {
    // True only when a constructor was given a converted unit unequal to the base unit. baseUnit
    // must be non-null, since equals is called on it.
    return !this.baseUnit.equals(this.convertedUnit);
  }

}
