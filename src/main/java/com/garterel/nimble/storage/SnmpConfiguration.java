/*
 * Defines the SNMP data set for the storage device: one model registered under an enterprise OID,
 * a single primary resource named group and identified by the device's sysName, and fifteen
 * metrics, each read from its own scalar OID. getSystemDefinition feeds all of this to a fresh
 * SnmpBuilder and returns what it builds.
 */
package com.garterel.nimble.storage;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.snmpcore.ISnmpConfiguration;
import com.garterel.snmpcore.definition.SnmpBuilder;
import com.garterel.snmpcore.definition.SnmpSystem;

import java.util.ArrayList;

public class SnmpConfiguration implements ISnmpConfiguration
{
  /**
   * Keys that name the model and its primary resource. Every later builder call refers to them by
   * these strings, so they must stay in step.
   */
  private static final String NIMBLE_MODEL = "nimble_storage_device";
  private static final String NIMBLE_GROUP = "group";

  // tag to set metric as counter
  private static final ArrayList<String> COUNTER_64_TAG = new ArrayList<String>()
  {
    {
      // One shared list, passed to every metric below that is tagged as a counter.
      add("Counter.64");
    }
  };

  @Override
  public SnmpSystem getSystemDefinition() throws ExUnoException
  {
    SnmpBuilder builder = new SnmpBuilder();
    builder.addModel(NIMBLE_MODEL, "1.3.6.1.4.1.37447");
    builder.addPrimaryResource(NIMBLE_MODEL, NIMBLE_GROUP, "Group");
    // 1.3.6.1.2.1.1.5.0 is the standard MIB-II sysName scalar, so a group's identifier is the name
    // the device reports for itself.
    builder.addPrimaryResourceTypeIdentifier(NIMBLE_MODEL, "group_name", "Group Name", "1.3.6.1.2.1.1.5.0");

    // Metric OIDs run from 1.3.6.1.4.1.37447.1.3.2.0 to 1.3.6.1.4.1.37447.1.3.16.0, one per line
    // in order, and the trailing .0 selects the scalar instance.
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "reads", "Reads", ExUnoUnit.UNITLESS, "1.3.6.1.4.1.37447.1.3.2.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "sequential_reads", "Sequential Reads", ExUnoUnit.UNITLESS, "1.3.6.1.4.1.37447.1.3.3.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "writes", "Writes", ExUnoUnit.UNITLESS, "1.3.6.1.4.1.37447.1.3.4.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "sequential_writes", "Sequential Writes", ExUnoUnit.UNITLESS, "1.3.6.1.4.1.37447.1.3.5.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "read_time", "Read Time", ExUnoUnit.MICROSECONDS, "1.3.6.1.4.1.37447.1.3.6.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "write_time", "Write Time", ExUnoUnit.MICROSECONDS, "1.3.6.1.4.1.37447.1.3.7.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "reads_throughput", "Read Throughput", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.8.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "sequential_read_throughput", "Sequential Read Throughput", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.9.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "write_throughput", "Write Throughput", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.10.0", COUNTER_64_TAG);
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "sequential_write_throughput", "Sequential Write Throughput", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.11.0", COUNTER_64_TAG);
    // These four low and high disk-used metrics are the only ones here without COUNTER_64_TAG.
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "disk_used_for_volumes_low", "Disk Used for Volumes Low", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.12.0");
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "disk_used_for_volumes_high", "Disk Used for Volumes High", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.13.0");
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "disk_used_for_snapshots_low", "Disk Used for Snapshots Low", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.14.0");
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "disk_used_for_snapshots_high", "Disk Used for Snapshots High", ExUnoUnit.BYTES, "1.3.6.1.4.1.37447.1.3.15.0");
    builder.addMetric(NIMBLE_MODEL, NIMBLE_GROUP, "non_sequential_read_hits", "Non-Sequential Reads", ExUnoUnit.UNITLESS, "1.3.6.1.4.1.37447.1.3.16.0", COUNTER_64_TAG);

    return builder.build();
  }
}
