/*
 * Holds the fixed identity strings of this storage data collector: its type key, version, display
 * label and two descriptions, each a compile-time constant.
 */
package com.garterel.nimble.storage;

class DataCollectorProperties
{
  public static final String DATA_COLLECTOR_TYPE = "nimble.storage";
  public static final String DATA_COLLECTOR_VERSION = "2.1.0";
  public static final String DATA_COLLECTOR_LABEL = "Nimble Storage Data Provider";
  public static final String DATA_COLLECTOR_DESCRIPTION = "VMware Data Collector for Nimble Storage";
  public static final String DATA_COLLECTOR_ENDPOINT_DESCRIPTION = "";
}
