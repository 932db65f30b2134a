/*
 * Adapts the SNMP code to the IDataCollector interface. The identity getters return fixed values
 * from SnmpcoreLibraryDataCollectorProperties, while testConnection and collect hand the
 * connection info to SnmpTester and SnmpCollector. Both of those run SnmpTester.validateParameters
 * before they contact the device, so the parameter rules are the same on each path.
 */
package com.garterel.snmpcore;

import com.garterel.exuno.IDataCollector;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.definition.ConnectionInfoDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

/**
 * Users can import this IDataCollector implementation to be used as a "Wrapper" between their platform adapter and ExUnoCore
 *
 */
public class SnmpCoreDataCollector implements IDataCollector {

    @Override
    public String getCollectorType() {
        return SnmpcoreLibraryDataCollectorProperties.DATA_COLLECTOR_TYPE;
    }

    @Override
    public String getCollectorVersion() {
        return SnmpcoreLibraryDataCollectorProperties.DATA_COLLECTOR_VERSION;
    }

    @Override
    public String getCollectorLabel() {
        return SnmpcoreLibraryDataCollectorProperties.DATA_COLLECTOR_LABEL;
    }

    @Override
    public String getCollectorDescription() {
        return SnmpcoreLibraryDataCollectorProperties.DATA_COLLECTOR_DESCRIPTION;
    }

    /**
     * Failures come back as entries in the returned result rather than as thrown exceptions;
     * SnmpTester catches the ExUnoExceptions from each stage.
     */
    @Override
    public ITestConnectionResult testConnection(ConnectionInfo connectionInfo) {
        return SnmpTester.testConnection(connectionInfo);
    }

    /**
     * Unlike testConnection, this throws: invalid parameters, a failed model lookup or a missing
     * primary identifier end collection with an ExUnoException.
     */
    @Override
    public ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException {
        return SnmpCollector.collect(connectionInfo);
    }

    @Override
    public String getEndpointDescription() {
        return null;
    }

    /**
     * Returns a newly built definition each time, filled only by the ConnectionInfoDefinition
     * constructor.
     */
    @Override
    public IConnectionInfoDefinition describeConnectionInfo() {
        return new ConnectionInfoDefinition();
    }

    /**
     * Does not read connectionInfo; the parameter checks are made in testConnection and collect
     * instead.
     */
    @Override
    public ITestConnectionResult validateConnectionInfo(ConnectionInfo connectionInfo) {
        return new ExUnoTestConnectionResult();
    }

}
