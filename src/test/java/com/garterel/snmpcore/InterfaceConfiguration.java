/*
 * Defines, through SnmpBuilder, an SNMP system with two models for the SNMP collector tests. The
 * first model has a device identified by its system name, with a description metric and two child
 * tables: interfaces keyed by one index, and disks keyed by shelf and slot. The second model has
 * only a primary resource and its identifier. This gives model lookup a second valid type to
 * choose by name.
 */
package com.garterel.snmpcore;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.snmpcore.definition.SnmpBuilder;
import com.garterel.snmpcore.definition.SnmpSystem;

/**
 * A user's system definition as SnmpCoreDataCollector loads it: a device with a keyed interface
 * table, a disk table keyed by shelf and slot, and a second model that the stand-in group does not
 * match.
 */
public class InterfaceConfiguration implements ISnmpConfiguration
{
	@Override
	public SnmpSystem getSystemDefinition() throws ExUnoException
	{
		// Every call names its model first. The tests show build() refusing a model that lacks
		// either its primary resource or its identifier.
		SnmpBuilder builder = new SnmpBuilder();
		builder.addModel("group_device", "1.3.6.1.4.1.37447", "stand-in");
		builder.addPrimaryResource("group_device", "device", "Device");
		builder.addPrimaryResourceTypeIdentifier("group_device", "sys_name", "System Name", "1.3.6.1.2.1.1.5.0");
		builder.addMetric("group_device", "device", "description", "Description", ExUnoUnit.UNITLESS, "1.3.6.1.2.1.1.1.0");
		builder.addChildResource("group_device", "interface", "Interface");
		// Key metrics take no OID; the tests expect them to be filled from each table row's index,
		// such as if_index 2 or shelf 2 and slot 7.
		builder.addKeyMetric("group_device", "interface", "if_index", "Interface Index");
		builder.addMetric("group_device", "interface", "if_descr", "Interface Description", ExUnoUnit.UNITLESS, "1.3.6.1.2.1.2.2.1.2");
		builder.addMetric("group_device", "interface", "in_octets", "Octets In", ExUnoUnit.BYTES, "1.3.6.1.2.1.2.2.1.10");
		builder.addChildResource("group_device", "disk", "Disk");
		builder.addKeyMetric("group_device", "disk", "shelf", "Shelf");
		builder.addKeyMetric("group_device", "disk", "slot", "Slot");
		builder.addMetric("group_device", "disk", "disk_descr", "Disk Description", ExUnoUnit.UNITLESS, "1.3.6.1.4.1.37447.1.5.1.2");

		// Unlike group_device, this model is added without a third argument.
		builder.addModel("other_device", "1.3.6.1.4.1.9999");
		builder.addPrimaryResource("other_device", "device", "Device");
		builder.addPrimaryResourceTypeIdentifier("other_device", "sys_name", "System Name", "1.3.6.1.2.1.1.5.0");
		return builder.build();
	}
}
