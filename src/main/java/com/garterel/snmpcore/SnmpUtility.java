/*
 * Resolves the SNMP system and model definitions for a connection and checks its port setting,
 * with every member static and no shared state. getSnmpModel first loads the system definition
 * class named by the "system_definition_class" connection entry. It then looks up the model named
 * by the "model" entry, or, when that entry is absent or blank, asks the target through
 * SnmpManager for its id and description strings and matches them against the system's models.
 * validatePort stands apart and reports port problems as a failed test result instead of throwing.
 */
package com.garterel.snmpcore;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestResult;
import com.garterel.exuno.result.ITestResult;
import com.garterel.snmpcore.definition.SnmpModel;
import com.garterel.snmpcore.definition.SnmpSystem;
import com.garterel.snmpcore.manager.SnmpManager;

public class SnmpUtility {

	public static SnmpSystem getSystemDefinition (ConnectionInfo connectionInfo) throws ExUnoException {

		String systemDefinitionClassName = getSystemDefinitionClass(connectionInfo);
		ExUnoLogger.debug("Instantiating System Definition Class: " + systemDefinitionClassName);

		ISnmpConfiguration systemDefinition = null;

		try {
			// The named class must have an accessible no-argument constructor. A class that does
			// not implement ISnmpConfiguration fails the cast with ClassCastException, which none
			// of the handlers below catch.
			systemDefinition = (ISnmpConfiguration) Class.forName(systemDefinitionClassName).newInstance();

		} catch (ClassNotFoundException ex) {
			ExUnoLogger.debug("Could not find class: " + systemDefinitionClassName);
		} catch (InstantiationException ex) {
			ExUnoLogger.debug("Could not instantiate class: " + systemDefinitionClassName);
		} catch (IllegalAccessException ex) {
			ExUnoLogger.debug("Could not access class: " + systemDefinitionClassName);
		}

		// Each caught failure only logs at debug level and leaves systemDefinition null, so this
		// one check turns all three into a single ExUnoException.
		if(systemDefinition == null){
			throw new ExUnoException("Could not instantiate class: " + systemDefinitionClassName);
		} else {
			return systemDefinition.getSystemDefinition();
		}
	}

	static String getModelIdRegex(SnmpManager snmpManager) throws ExUnoException {
		ExUnoLogger.debug("Determining Model ID Regex");
		// getSnmpModelFromTarget passes this string to SnmpSystem.findModelByRegex as its first
		// argument.
		String idRegex = snmpManager.discoverModel();
		ExUnoLogger.debug("Model ID Regex collected from target as: " + idRegex);
		return idRegex;
	}

	static String getModelDescriptionRegex(SnmpManager snmpManager) throws ExUnoException {
		ExUnoLogger.debug("Determining Model Description Regex");
		String descRegex = snmpManager.discoverDescription();
		ExUnoLogger.debug("Model Description Regex collected from target as: " + descRegex);
		return descRegex;
	}

	static String getSystemDefinitionClass (ConnectionInfo connectionInfo) {
		return connectionInfo.get("system_definition_class");
	}

	/**
	 * testName serves as both the result name and description. validPort is false for a missing,
	 * empty, non-integer or out-of-range value, and only errorMessage tells these cases apart. For
	 * example, "161" gives true, "70000" parses but fails the range check, and " 161" with a space
	 * fails parseInt.
	 */
	static ITestResult validatePort (ConnectionInfo connectionInfo) {
		ExUnoLogger.debug("Validating snmp_port");

		String testName       = "'snmp_port' was specified";
		String errorMessage   = "";
		boolean validPort     = true;

		if (!connectionInfo.has("snmp_port")) {
			errorMessage = "'snmp_port' was not specified. Default port of 161 will be used.";
			ExUnoLogger.debug(errorMessage);
			validPort = false;
		} else if (connectionInfo.get("snmp_port").equals("")) {
			errorMessage = "'snmp_port' was empty. Default port of 161 will be used.";
			ExUnoLogger.debug(errorMessage);
			validPort = false;
		} else {
			ExUnoLogger.debug(testName);
			// Check value
			try {
				ExUnoLogger.debug("Attempting to parse snmp_port");
				Integer port = Integer.parseInt(connectionInfo.get("snmp_port"));

				// Both bounds are inclusive, so 0 and 65535 are accepted.
				if (port < 0 || port > 65535) {
					errorMessage = "'snmp_port' was out of valid range (0..65535). Default port of 161 will be used.";
					ExUnoLogger.debug(errorMessage);
					validPort = false;
				} else {
					errorMessage = "'snmp_port' was specified.";
					ExUnoLogger.debug(errorMessage);
					validPort = true;
				}
			} catch (NumberFormatException ex) {
				errorMessage = "'snmp_port' was not an integer. Default port of 161 will be used.";
				ExUnoLogger.debug(errorMessage);
				validPort = false;
			}
		}
		return new ExUnoTestResult(testName, testName, validPort, errorMessage);
	}

	static SnmpModel getSnmpModel (ConnectionInfo connectionInfo, SnmpManager snmpManager) throws ExUnoException {

		ExUnoLogger.debug("Getting System Type Definition");
		SnmpSystem snmpSystem = SnmpUtility.getSystemDefinition(connectionInfo);

		ExUnoLogger.debug("Checking for 'model' key in ConnectionInfo");
		// Only the presence of the key decides this branch. A blank value still goes to
		// getSnmpModelFromConnectionInfo, which then falls back to discovery.
		if(connectionInfo.has("model")){
			return getSnmpModelFromConnectionInfo (connectionInfo, snmpManager, snmpSystem);

		} else {
			ExUnoLogger.debug("Attempting to dynamically determine model type.");
			return getSnmpModelFromTarget(snmpManager, snmpSystem);
		}
	}

	/**
	 * The target is queried twice, for the id string first and then the description, before the
	 * system matches both.
	 */
	private static SnmpModel getSnmpModelFromTarget(SnmpManager snmpManager, SnmpSystem snmpSystem) throws ExUnoException {
		ExUnoLogger.debug("Determining Model Regexes");
		String idRegex = getModelIdRegex(snmpManager);
		String descRegex = getModelDescriptionRegex(snmpManager);

		ExUnoLogger.debug("Getting Model Type Definition from System");
		return snmpSystem.findModelByRegex(idRegex, descRegex);
	}

	private static SnmpModel getSnmpModelFromConnectionInfo(ConnectionInfo connectionInfo, SnmpManager snmpManager, SnmpSystem snmpSystem) throws ExUnoException {
		ExUnoLogger.debug("'model' defined in ConnectionInfo.");
		String modelId = connectionInfo.get("model");

		ExUnoLogger.debug("Attempting to retrieve model definition for '" + modelId + "'");

		// trim() makes a whitespace-only id such as "  " count as empty, so it falls back to
		// discovery instead of raising an error. A non-blank id that the system does not define
		// throws, listing the valid ids.
		if (!snmpSystem.hasModel(modelId) || modelId.trim().equals("")) {
			if(modelId.trim().equals("")){
				ExUnoLogger.debug("ModelId is an empty string.  Finding model using regex matching.");
				return getSnmpModelFromTarget(snmpManager, snmpSystem);
			} else {
				ExUnoLogger.error("Model type '" + modelId + "' is not defined. Valid models are: " + snmpSystem.getModelIds().toString());
				throw new ExUnoException("Model type '" + modelId + "' is not defined. Valid models are: " + snmpSystem.getModelIds().toString());
			}

		} else {
			ExUnoLogger.debug("Found model ID: " + modelId);
			return snmpSystem.getModel(modelId);
		}
	}
}
