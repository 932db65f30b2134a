/*
 * Checks whether an SNMP target can be reached and collected from, and reports the outcome as a
 * list of named test results instead of throwing. testConnection runs in stages: parameter
 * validation, creating the manager, finding the model, and then walking the primary resource. It
 * stops early when a stage that later stages rely on fails. SnmpCollector.collect also calls
 * validateParameters, so its version and credential rules govern real collection as well, and
 * testParameterExists builds each presence check it adds.
 */
package com.garterel.snmpcore;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ExUnoTestResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.exuno.result.ITestResult;
import com.garterel.snmpcore.definition.SnmpModel;
import com.garterel.snmpcore.manager.SnmpManager;
import com.garterel.snmpcore.manager.SnmpManagerFactory;

public class SnmpTester {

    /**
     * Tests the connection of a SNMP target by attempting to walk the first oid for the primary resource
     * <p>
     * This is accomplished by acquiring a SnmpManager instance, attempting to walk the OIDs, and making sure the walk doesn't fail
     *
     * @return The results of the individual connection tests
     */
    public static ITestConnectionResult testConnection(ConnectionInfo connectionInfo) {
        ExUnoLogger.debug("Testing SNMP Connection.");
        ExUnoTimer.captureTime("Testing SNMP Connection");
        // The validation result becomes the report that the later stages append to. Returning here
        // keeps a manager from being built from incomplete parameters.
        ExUnoTestConnectionResult result = validateParameters(connectionInfo);
        if(result.failed())return result;

        ExUnoLogger.debug("Instantiating SnmpManager");

        // The test name is passed as both the name and the description of each result.
        String testName = "Can instantiate SnmpManager";
        SnmpManager manager;
        try{
            manager = SnmpManagerFactory.getInstance(connectionInfo);

            String message = "Successfully instantiated SnmpManager.";
            ExUnoLogger.debug(message);
            result.addCriticalResult(testName,testName,true,message);
        }catch (ExUnoException ex){
            ExUnoLogger.debug(ex.getMessage());
            // The exception itself is recorded as the failure. The test stops here because every
            // later stage needs the manager.
            result.addCriticalResult(testName,testName,ex);
            return result;
        }

        //Validate Model Definition
        ExUnoTimer.captureTime("Model Validation");
        ExUnoLogger.debug("Determining if model definition is valid.");
        SnmpModel modelDefinition;

        testName = "Can find definition for model";
        try{
            // A lookup failure ends the test, since the model supplies the identifier and the
            // primary resource definition that are walked next.
            modelDefinition = SnmpUtility.getSnmpModel(connectionInfo,manager);

            String message = "Found model type: "+modelDefinition.getType();
            ExUnoLogger.debug(message);
            result.addCriticalResult(testName,testName,true,message);
        }catch(ExUnoException ex){
            String message = "Could not find definition for model. " + ex.getMessage();
            ExUnoLogger.debug(message);
            result.addCriticalResult(testName,testName,message,ex);
            ExUnoTimer.logSecondsSince("Model Validation");
            return result;
        }
        ExUnoTimer.logSecondsSince("Model Validation");

        //Now attempt to propagate the Primary Resource
        ExUnoTimer.captureTime("Primary Resource OID Walk");
        ExUnoLogger.debug("Attempting to walk OIDs for primary resource");

        testName = "Able to walk OIDs";

        //Attempt to run walk
        try {
            //Get Primary Identifier Metric
            IMetric primaryIdentifier = SnmpCollector.collectPrimaryResourceIdentifier(manager,modelDefinition.getPrimaryResourceIdentifier());

            //Collect Primary Resource with identifier
            ExUnoResource primaryResource = SnmpCollector.collectIndexlessResource(manager,modelDefinition.getPrimaryResourceDefinition(),primaryIdentifier);

            if(primaryResource.getMetrics().size() == 0){
                String message = "Walking OIDs yielded no results. See logs for more details.";
                ExUnoLogger.debug(message);
                result.addCriticalResult(testName,testName,false,message);
            }else{
                String message = "Able to collect metrics.";
                ExUnoLogger.debug(message);
                result.addCriticalResult(testName,testName,true,message);
            }
        } catch (ExUnoException e) {
            result.addCriticalResult(testName,testName,e);
        }
        // These timers are logged only on this path; the early returns above skip them.
        ExUnoTimer.logSecondsSince("Primary Resource OID Walk");
        ExUnoTimer.logSecondsSince("Testing SNMP Connection");

        return result;
    }

    /**
     * Validates the parameters passed into the Collector.
     *
     * @return A success message if the connection details are correct.  Otherwise it's a failure which says which parameters are missing.
     */
    static ExUnoTestConnectionResult validateParameters(ConnectionInfo connectionInfo) {
        // Each call starts from an empty result, so a caller that reuses it gets only these checks
        // plus whatever it adds afterwards.
        ExUnoTestConnectionResult result = new ExUnoTestConnectionResult();

        String snmpVersion = connectionInfo.get(SnmpCoreConstants.SNMP_VERSION);

        String testName = "'snmp_version' was specified.";
        // A missing version counts only as an optional failure. Defaulting to v2c lets the check
        // below pass.
        if(snmpVersion == null){
            String message = "'snmp_version' was not specified. Default version of 'v2c' will be used.";
            ExUnoLogger.debug(message);

            result.addOptionalResult(testName, testName, false, message);
            snmpVersion = SnmpCoreConstants.VERSION_2C;
        }else if(snmpVersion.equals(SnmpCoreConstants.VERSION_2)){
            String message = "'snmp_version' was specified as 'v2'. Using 'v2c'.";
            ExUnoLogger.debug(message);

            result.addOptionalResult(testName, testName, true, message);
            snmpVersion = SnmpCoreConstants.VERSION_2C;
        }

        //Check SNMP Version
        testName = "'snmp_version' is either 'v2', 'v2c', or 'v3'.";
        // After normalization only v2c and v3 are valid. Any other value, such as v1 or V3 (equals
        // is case-sensitive), adds one failed critical result and returns without checking any
        // other parameter.
        if(!snmpVersion.equals(SnmpCoreConstants.VERSION_2C) && !snmpVersion.equals(SnmpCoreConstants.VERSION_3)){
            String message = "'snmp_version' was not valid. Valid values are 'v2', 'v2c' and 'v3'.";
            ExUnoLogger.debug(message);

            result.addCriticalResult(testName, testName, false, message);

            return result;
        }

        // Both versions load the system definition class. Beside it, v2c needs only a community
        // string; the port is checked only for v3.
        ExUnoLogger.debug("Checking for system_definition_class");
        result.addCriticalResult(testParameterExists(connectionInfo,SnmpCoreConstants.SYSTEM_DEFINITION_CLASS));

        if(snmpVersion.equals(SnmpCoreConstants.VERSION_2C)){
            //Check Community String
            ExUnoLogger.debug("Checking for community_string");
            result.addCriticalResult(testParameterExists(connectionInfo, SnmpCoreConstants.COMMUNITY_STRING));
        }else if(snmpVersion.equals(SnmpCoreConstants.VERSION_3)){
            //Check User
            ExUnoLogger.debug("Checking for user");
            result.addCriticalResult(testParameterExists(connectionInfo, SnmpCoreConstants.USER));

            //Check Security Level
            ExUnoLogger.debug("Checking for security_level");
            result.addCriticalResult(testParameterExists(connectionInfo,SnmpCoreConstants.SECURITY_LEVEL));

            // The port result is added as optional, so it is reported but kept apart from the
            // critical checks.
            result.addOptionalResult(SnmpUtility.validatePort(connectionInfo));

            // Putting the literal first means a missing security_level cannot throw here. With
            // noauth_nopriv the required set stops at user, security_level and the system
            // definition class.
            if("noauth_nopriv".equals(connectionInfo.get(SnmpCoreConstants.SECURITY_LEVEL))){
                return result;
            }

            //Check Authentication Type
            ExUnoLogger.debug("Checking for authentication_type");
            // Any other level, including one that is not recognized, goes on to require the
            // authentication type and password.
            result.addCriticalResult(testParameterExists(connectionInfo, SnmpCoreConstants.AUTHENTICATION_TYPE));

            //Check Auth Password
            ExUnoLogger.debug("Checking for auth_password");
            result.addCriticalResult(testParameterExists(connectionInfo,SnmpCoreConstants.AUTH_PASSWORD));

            // With auth_nopriv the checks end here. Any other value, auth_priv for example, also
            // requires privacy_type and priv_password, so six v3 parameters are required in all.
            if("auth_nopriv".equals(connectionInfo.get(SnmpCoreConstants.SECURITY_LEVEL))){
                return result;
            }

            //Check Privacy Type
            ExUnoLogger.debug("Checking for privacy_type");
            result.addCriticalResult(testParameterExists(connectionInfo, SnmpCoreConstants.PRIVACY_TYPE));

            //Check Privacy Password
            ExUnoLogger.debug("Checking for priv_password");
            result.addCriticalResult(testParameterExists(connectionInfo,SnmpCoreConstants.PRIVACY_PASSWORD));
        }

        return result;
    }

    /**
     * Checks presence only through has and does not inspect the value. The caller decides whether
     * the result counts as critical or optional.
     */
    private static ITestResult testParameterExists(ConnectionInfo connectionInfo, String name){
        ExUnoLogger.trace("Checking if parameter '"+name+"' exists");
        String description = "'"+name+"' was specified";
        // The passing and failing results share the same description and differ only in the flag
        // and the message.
        if(connectionInfo.has(name)){
            ExUnoLogger.trace("'"+name+"' was specified.");
            return new ExUnoTestResult(description,description,true,"'"+name+"' was specified.");
        }

        ExUnoLogger.trace("'"+name+"' was not specified.");
        return new ExUnoTestResult(description,description,false,"'"+name+"' was not specified.");
    }
}
