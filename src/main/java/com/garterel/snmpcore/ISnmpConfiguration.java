/*
 * Supplies the SNMP system definition, or fails with an ExUnoException.
 */
package com.garterel.snmpcore;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.snmpcore.definition.SnmpSystem;

public interface ISnmpConfiguration {
    public SnmpSystem getSystemDefinition() throws ExUnoException;
}
