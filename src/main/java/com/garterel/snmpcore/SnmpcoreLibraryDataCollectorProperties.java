/*
 * Holds the fixed type, version, label and description strings that identify this data collector
 * library.
 */
package com.garterel.snmpcore;

public class SnmpcoreLibraryDataCollectorProperties {
    public static final String DATA_COLLECTOR_TYPE = "garterel.snmpcore";
    public static final String DATA_COLLECTOR_VERSION = "4.2.3";
    public static final String DATA_COLLECTOR_LABEL = "SNMPCore Library";
    public static final String DATA_COLLECTOR_DESCRIPTION = "SNMPCore Library";
}
