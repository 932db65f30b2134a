package com.garterel.snmpcore.definition;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.snmp4j.smi.OID;

/**
 * Collects definitions keyed by model id across several maps; build() turns them into an
 * SnmpSystem. Only ids passed to addModel become models. Resources, metrics and identifiers stored
 * under any other id are ignored by build(). The maps are plain HashMaps, and the add calls may
 * come in any order before build().
 */
public class SnmpBuilder {

    /*
     * CONSTANTS
     */
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String RESOURCE_LABEL = "resourceLabel";

    public static final String ID_REGEX = "idRegex";
    public static final String DESC_REGEX = "descRegex";


    /*
     * VARIABLES
     */

    // Map of all metrics in Model->Resource->Metric
    // NOTE: Does not contain the discovery OID (type = modelId)
    HashMap<String, HashMap<String, ArrayList<SnmpMetric>>> metricTypes = new HashMap<String, HashMap<String, ArrayList<SnmpMetric>>>();

    // Map of all key metrics in Model->Resource->Key
    HashMap<String, HashMap<String, ArrayList<SnmpKeyMetric>>> keyMetricTypes = new HashMap<String, HashMap<String, ArrayList<SnmpKeyMetric>>>();

    // Map of resourceType/resourceLabels of primary resource in Model->ResourceFields[]
    HashMap<String, HashMap<String, String>> primaryResourceTypeFields = new HashMap<String, HashMap<String, String>>();

    // Map of resourceType/resourceLabels of all child resources in Model->Resource Type
    HashMap<String, HashMap<String, String>> childResourceTypeFields = new HashMap<String, HashMap<String, String>>();

    // Map of idRegex and descRegex of models Model->idRegex/descRegex
    HashMap<String, HashMap<String, String>> modelFields = new HashMap<String, HashMap<String, String>>();

    /**
     * One identifier per model. A later call for the same model replaces the earlier one, unlike
     * addPrimaryResource and addModel, which reject repeats.
     */
    HashMap<String, SnmpMetric> primaryResourceTypeIdentifiers = new HashMap<String, SnmpMetric>();

    public void addPrimaryResourceTypeIdentifier(String modelId, String identifierKey, String identifierLabel, String oidString) throws ExUnoException {

        if (modelId == null || identifierKey == null || identifierLabel == null || oidString == null){
            String errMsg = "This addPrimaryResourceTypeIdentifier() constructor requires modelId, identifierKey, identifierLabel, and oidString.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // Any RuntimeException in this block, including one from the OID constructor, becomes an
        // ExUnoException that carries the OID text. The identifier is always unitless.
        try{
            ExUnoLogger.debug("Creating metric '" + identifierKey + "' for model '" + modelId + "'.");
            SnmpMetric identifier = new SnmpMetric(identifierKey, identifierLabel, ExUnoUnit.UNITLESS, new OID(oidString));

            primaryResourceTypeIdentifiers.put(modelId, identifier);

        } catch (RuntimeException e) {
            String errMsg = "Could not parse OID '" + oidString + "': " + e.getMessage();
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }
    }


    /**
     * <p>Add a metric without tags to the snmp system definition.</p>
     * <p><strong>USAGE:</strong> To specify a key attribute, the metricType passed into the metric array <strong>MUST</strong> be in the keyMetricTypes set up in addKeyMetric().</p>
     * @param modelId
     * @param resourceType
     * @param metricType
     * @param metricLabel
     * @param unit
     * @param oidString
     * @throws ExUnoException
     */
    public void addMetric(String modelId, String resourceType, String metricType, String metricLabel, ExUnoUnit unit, String oidString) throws ExUnoException
    {
        addMetric(modelId, resourceType, metricType, metricLabel, unit, oidString, new ArrayList<String>());
    }

    /**
     * <p>Add a metric with tags to the system definition.</p>
     * <p><strong>USAGE:</strong> To specify a key attribute, the metricType passed into the metric array <strong>MUST</strong> be in the keyMetricTypes set up in addKeyMetric().</p>
     * @param modelId
     * @param resourceType
     * @param metricType
     * @param metricLabel
     * @param unit
     * @param oidString
     * @param tags
     * @throws ExUnoException
     */
    public void addMetric(String modelId, String resourceType, String metricType, String metricLabel, ExUnoUnit unit, String oidString, ArrayList<String> tags) throws ExUnoException {

        if ( modelId == null || resourceType == null || metricType == null || metricLabel == null || unit == null || oidString == null || tags == null){
            String errMsg = "addMetric() constructor requires modelId, resourceType, metricType, metricLabel, unit, oidString, and an ArrayList of tag(s).";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // Any RuntimeException raised here, whether from new OID, SnmpMetric or processMetric, is
        // reported as an OID parse failure.
        try{
            ExUnoLogger.debug("Creating metric '" + metricType + "' for model '" + modelId + "'.");
            SnmpMetric metric = new SnmpMetric(metricType, metricLabel, unit, new OID(oidString), tags);

            processMetric(modelId, resourceType, metricType, metric);

        } catch (RuntimeException e) {
            String errMsg = "Could not parse OID '" + oidString + "': " + e.getMessage();
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }
    }

    /**
     * This method is used by the addMetric() method, it handles adding new metric constructors to the the metricTypes map (building model and resource as needed).
     */
    private void processMetric(String modelId, String resourceType, String metricType, SnmpMetric metric) {
        // If model is not in map, add it
        if (!metricTypes.containsKey(modelId)) {
            ExUnoLogger.debug("Adding model '" + modelId + "' to metricTypes map");
            metricTypes.put(modelId, new HashMap<String, ArrayList<SnmpMetric>>());
        }

        // If resourceType is not in map, add it
        if (!metricTypes.get(modelId).containsKey(resourceType)) {
            ExUnoLogger.debug("Adding resourceType '" + resourceType + "' to metricTypes map for model '" + modelId + "'.");
            metricTypes.get(modelId).put(resourceType, new ArrayList<SnmpMetric>());
        }

        // Append metricType to list
        ExUnoLogger.debug("Adding metric " + metricType + " to metricTypes map under resourceType '" + resourceType + "' and model '" + modelId + "'.");
        metricTypes.get(modelId).get(resourceType).add(metric);
    }

    /**
     * <p>Adds a keyMetric constructor to the system definition.</p>
     * @param modelId
     * @param resourceType
     * @param metricType
     * @param metricLabel
     * @throws ExUnoException
     */
    public void addKeyMetric(String modelId, String resourceType, String metricType, String metricLabel) throws ExUnoException
    {
        addKeyMetric(modelId, resourceType, metricType, metricLabel, new ArrayList<String>());
    }

    /**
     * <p>Adds a keyMetric with tags constructor to the system definition.</p>
     * @param modelId
     * @param resourceType
     * @param metricType
     * @param metricLabel
     * @param tags
     * @throws ExUnoException
     */
    public void addKeyMetric(String modelId, String resourceType, String metricType, String metricLabel, ArrayList<String> tags) throws ExUnoException {

        if ( modelId == null || resourceType == null || metricType == null || metricLabel == null || tags == null){
            String errMsg = "addKeyMetric() constructor requires modelId, resourceType, metricType, metricLabel, and tags.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        ExUnoLogger.debug("Creating key metric '" + metricType + "'.");
        // Key metrics carry no OID, so nothing is parsed here and no parse error is possible.
        SnmpKeyMetric keyMetric = new SnmpKeyMetric(metricType, metricLabel, tags);

        processKeyMetric(modelId, resourceType, metricType, keyMetric);
    }

    /**
     * This method is used by the addKeyMetric() methods to handle building out the metric constructors set (building model and
     * resource constructor as needed).
     */
    private void processKeyMetric(String modelId, String resourceType, String metricType, SnmpKeyMetric keyMetric) {
        // If model is not in map, add it
        if (!keyMetricTypes.containsKey(modelId)) {
            ExUnoLogger.debug("Adding model '" + modelId + "' to metricKeyTypes map");
            keyMetricTypes.put(modelId, new HashMap<String, ArrayList<SnmpKeyMetric>>());
        }

        // If resourceType is not in map, add it
        if (!keyMetricTypes.get(modelId).containsKey(resourceType)) {
            ExUnoLogger.debug("Adding resourceType '" + resourceType + "' to metricTypes map for model '" + modelId + "'.");
            keyMetricTypes.get(modelId).put(resourceType, new ArrayList<SnmpKeyMetric>());
        }

        // Append metricType to list
        ExUnoLogger.debug("Adding key metric " + metricType + " to keyMetricTypes map under resourceType '" + resourceType + "' and model '" + modelId + "'.");
        keyMetricTypes.get(modelId).get(resourceType).add(keyMetric);
    }

    // Note: This method builds out the primaryResourceTypeFields map.
    /**
     * <p>Adds a primary resource constructor to the system definition.</p>
     * @param modelId
     * @param resourceType
     * @param resourceLabel
     * @throws ExUnoException
     */
    public void addPrimaryResource(String modelId, String resourceType, String resourceLabel) throws ExUnoException {

        if ( modelId == null || resourceType == null || resourceLabel == null){
            String errMsg =  "addPrimaryResource() constructor requires modelId, resourceType, and resourceLabel.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // Exactly one primary resource per model. A second call fails and keeps the first
        // definition.
        if(primaryResourceTypeFields.containsKey(modelId)){
            String errMsg = "Primary resource has already been defined as '" + primaryResourceTypeFields.get(modelId).get(RESOURCE_TYPE) + "'.  Cannot set it to '" + resourceType + "'.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        ExUnoLogger.debug("Creating primary resource for model '" + modelId + "' in primaryResourceTypeFields map.");
        primaryResourceTypeFields.put(modelId, new HashMap<String, String>());

        primaryResourceTypeFields.get(modelId).put(RESOURCE_TYPE, resourceType);
        primaryResourceTypeFields.get(modelId).put(RESOURCE_LABEL, resourceLabel);
    }

    // Note: This method builds out the childResourceTypeFields map.
    /**
     * <p>Adds a child resource constructor to the system definition</p>
     * @param modelId
     * @param resourceType
     * @param resourceLabel
     * @throws ExUnoException
     */
    public void addChildResource(String modelId, String resourceType, String resourceLabel) throws ExUnoException {

        if ( modelId == null || resourceType == null || resourceLabel == null){
            String errMsg = "addChildResource() constructor requires modelId, resourceType, and resourceLabel.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // If model is not in map, add it
        if (!childResourceTypeFields.containsKey(modelId)) {
            ExUnoLogger.debug("Adding model '" + modelId + "' to childResourceTypeFields map");
            childResourceTypeFields.put(modelId, new HashMap<String, String>());
        }

        // Append resourceType info
        ExUnoLogger.debug("Adding resourceType '" + resourceType + "' to childResourceTypeFields for model '" + modelId + "'.");
        // Child resources are keyed by type, so a repeat call with the same type silently replaces
        // the label.
        childResourceTypeFields.get(modelId).put(resourceType, resourceLabel);
    }

    /**
     * <p>Adds a model constructor to the system definition</p>
     * @param modelId
     * @param idRegex
     * @param descRegex
     * @throws ExUnoException
     */
    public void addModel(String modelId, String idRegex, String descRegex) throws ExUnoException {

        if ( modelId == null || idRegex == null || descRegex == null){
            String errMsg = "This addModel() constructor requires modelId, idRegex, and descRegex.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // Only one idRegex/descRegex pair per model; a second addModel for the same id fails.
        if(modelFields.containsKey(modelId)){
            String errMsg = "Model '" + modelId + "' has already been defined.  Cannot have multiple idRegex/descRegex combinations.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        ExUnoLogger.debug("Creating model '" + modelId + "' in modelFields map.");
        HashMap<String, String> modelSpecificFields = new HashMap<String, String>();

        modelSpecificFields.put(ID_REGEX, idRegex);
        modelSpecificFields.put(DESC_REGEX, descRegex);

        modelFields.put(modelId, modelSpecificFields);
    }

    // Note: You still need to call AddPrimaryResourceTypeIdentifier for this model.

    /**
     * Adds a model with only the id regex, putting in a default regex for the description.
     * @param modelId
     * @param idRegex
     * @throws ExUnoException
     */
    public void addModel(String modelId, String idRegex) throws ExUnoException {

        if ( modelId == null || idRegex == null){
            String errMsg = "This addModel() constructor requires modelId and idRegex.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // This placeholder is stored as the descRegex, and SnmpModel then matches by id alone.
        addModel(modelId, idRegex, SnmpModel.NO_DESC_REGEX);
    }

    /*
     * BUILD SNMP SYSTEM
     */
    private SnmpResource buildPrimaryResource (String modelId) throws ExUnoException {
        ExUnoLogger.debug("Finding defined fields in primaryResourceTypeFields map for model '" + modelId + "'.");

        // check if primaryResourceFields map does not contain the model id
        if(!primaryResourceTypeFields.containsKey(modelId)){
            String errMsg = "Each model must contain a primary resource.  Model '" + modelId + "' is missing a primary resource.";
            ExUnoLogger.debug(errMsg);
            throw new ExUnoException(errMsg);
        }

        // Pull back resource type and resource label
        HashMap<String, String> fieldMap = primaryResourceTypeFields.get(modelId);
        String resourceType = fieldMap.get(RESOURCE_TYPE);
        String resourceLabel = fieldMap.get(RESOURCE_LABEL);

        // get metrics for primary resource
        ExUnoLogger.debug("Finding metrics for '" + resourceType + "'.");
        // Key metrics registered under the primary resource type are never read; the primary
        // resource is always built without keys.
        ArrayList<SnmpMetric> metrics = getMetricsForResourceType(modelId, resourceType);

        // create primary resource --  no key metrics are required
        ExUnoLogger.debug("Creating primary resource '" + resourceType + "'.");
        return new SnmpResource(resourceType, resourceLabel, metrics);
    }

    private ArrayList<SnmpResource> buildChildResources(String modelId) {
        ExUnoLogger.debug("Finding defined fields in childResourceTypeFields map for model '" + modelId + "'.");

        // return empty resources (primary resources have empty children collections)
        if(!childResourceTypeFields.containsKey(modelId)){
            ExUnoLogger.debug("childResourceTypeFields map does not contain model '" + modelId + "'.  Primary resource has no children.");
            return new ArrayList<SnmpResource>();
        }

        // get map of key-value pairs of resource definitions for this model keyed by resourceType
        HashMap<String, String> resourcesMap = childResourceTypeFields.get(modelId);

        ArrayList<SnmpResource> childResources = new ArrayList<SnmpResource>();
        // HashMap iteration order, so child resources do not come out in the order they were
        // added.
        for(String resourceType : resourcesMap.keySet()) {
            ExUnoLogger.debug("Processing child resource '" + resourceType + "' for model '" + modelId + "'.");
            String resourceLabel = resourcesMap.get(resourceType);
            childResources.add(buildChildResource(modelId, resourceType, resourceLabel));
        }

        return childResources;
    }

    private SnmpResource buildChildResource(String modelId, String resourceType, String resourceLabel) {
        // get metrics for resource
        ExUnoLogger.debug("Finding metrics for '" + resourceType + "' for model '" + modelId + "'.");
        ArrayList<SnmpMetric> metrics = getMetricsForResourceType(modelId, resourceType);


        // resource has key metrics - create keyed child resource
        if(resourceTypeHasKeyMetrics(modelId, resourceType)) {

            ExUnoLogger.debug("Finding key metrics for '" + resourceType + "' for model '" + modelId + "'.");
            ArrayList<SnmpKeyMetric> keyMetrics = getKeyMetricsForResourceType(modelId, resourceType);
            ExUnoLogger.debug("Creating resource '" + resourceType + "'.");
            return new SnmpResource(resourceType, resourceLabel, keyMetrics, metrics);

            // resource has no key metrics - create keyless child resource
        } else {
            ExUnoLogger.debug("Creating keyless child resource '" + resourceType + "'.");
            return new SnmpResource(resourceType, resourceLabel, metrics);
        }
    }

    /**
     * Checks run in this order, and the first missing piece fails the call: model fields, idRegex,
     * identifier, then primary resource.
     */
    private SnmpModel buildModel(String modelId) throws ExUnoException {
        // Does model id exist?
        if(!modelFields.containsKey(modelId)){
            String errMsg = "modelFields does not contain model '" + modelId + "'.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        // addModel always stores both regexes together. This check only matters if same-package
        // code edits modelFields directly, since the fields are package-private.
        if (!modelFields.get(modelId).containsKey(ID_REGEX)) {
            String errMsg = "modelFields does not contain " + ID_REGEX + " for '" + modelId + "'.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        if (!primaryResourceTypeIdentifiers.containsKey(modelId)){
            String errMsg = "primaryResourceIdentifer for model not specified for '" + modelId + "'.";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        //Get resource identifier
        ExUnoLogger.debug("Finding primary resource identifier for model '" + modelId + "'.");
        SnmpMetric primaryResourceIdentifier = primaryResourceTypeIdentifiers.get(modelId);
        ExUnoLogger.debug("Primary resource identifier ' " + primaryResourceIdentifier.getType() + "'.");

        // set id/desc regex
        ExUnoLogger.debug("Setting idRegex");
        String idRegex = modelFields.get(modelId).get(ID_REGEX);

        ExUnoLogger.debug("Setting descRegex");
        String descRegex = modelFields.get(modelId).get(DESC_REGEX);

        //Get Primary resource
        ExUnoLogger.debug("Finding primary resource for model '" + modelId + "'.");
        SnmpResource primaryResource = buildPrimaryResource(modelId);
        ExUnoLogger.debug("Primary resource is ' " + primaryResource.getType() + "'.");

        //Get child resources (will cycle them in turn)
        ExUnoLogger.debug("Finding child resources for model '" + modelId + "'.");
        ArrayList<SnmpResource> childResources = buildChildResources(modelId);

        ExUnoLogger.debug("Creating model '" + modelId + "'.");
        return new SnmpModel(modelId, idRegex, descRegex, primaryResource, primaryResourceIdentifier, childResources);
    }

    /*
     *
     * HELPER METHODS
     *
     */

    /**
     * <p>Get all metrics for a given resource type and model id</p>
     */
    private ArrayList<SnmpMetric> getMetricsForResourceType (String modelId,String resourceType) {
        // Check if model id is in metricTypes map
        if (!metricTypes.containsKey(modelId)) {
            ExUnoLogger.debug("metricTypes contains 0 metrics for model '" + modelId + "'.");
            return new ArrayList<SnmpMetric>();
        }

        // Check if resource type is in metricTypes map
        if (!metricTypes.get(modelId).containsKey(resourceType)) {
            ExUnoLogger.debug("metricTypes contains 0 metrics for resourceType '" + resourceType
                    + "' on model '" + modelId + "'.");
            return new ArrayList<SnmpMetric>();
        }

        // return list of metrics for a given resourceType from the metricType map
        ExUnoLogger.debug("Found metrics for '" + resourceType + "'");
        // Returns the builder's own stored list, not a copy, so a later addMetric for this model
        // and type changes it.
        return metricTypes.get(modelId).get(resourceType);
    }

    /**
     * Gets the key metrics registered for a given resource type and model id.
     * @param resourceType Type of Resource on Target Device
     * @return List of key metrics for the resource type; empty if none are defined.
     */
    private ArrayList<SnmpKeyMetric> getKeyMetricsForResourceType (String modelId, String resourceType) {
        // Check if model id is in keyMetricsTypes map
        if (!keyMetricTypes.containsKey(modelId)) {
            ExUnoLogger.debug("keyMetricTypes contains 0 keys for model '" + modelId + "'.  Resource '" + resourceType + "' will be keyless.");
            return new ArrayList<SnmpKeyMetric>();
        }

        // Check if resource type is in keyMetricTypes map
        if (!keyMetricTypes.get(modelId).containsKey(resourceType)) {
            ExUnoLogger.debug("keyMetricTypes contains 0 keys for resourceType '" + resourceType
                    + "' on model '" + modelId + "'.  Resource will be keyless");
            return new ArrayList<SnmpKeyMetric>();
        }

        // return list of key metrics for a given resourceType from the keyMetricTypes map
        ExUnoLogger.debug("Found key metrics for '" + resourceType + "'");
        return keyMetricTypes.get(modelId).get(resourceType);
    }

    /**
     * Have any key metrics been registered for the given resource type and model id?
     * @param resourceType Type of resource on target device
     * @return true if the keyMetricTypes map has an entry for the resource type on the model; false otherwise.
     */
    private boolean resourceTypeHasKeyMetrics (String modelId, String resourceType) {
        // Check if model id is in keyMetricsTypes map
        if (!keyMetricTypes.containsKey(modelId)) {
            ExUnoLogger.debug("keyMetricTypes contains 0 keys for model '" + modelId + "'.  Resource '" + resourceType + "' will be keyless.");
            return false;
        }

        // Check if resource type is in keyMetricTypes map
        if (!keyMetricTypes.get(modelId).containsKey(resourceType)) {
            ExUnoLogger.debug("keyMetricTypes contains 0 keys for resourceType '" + resourceType
                    + "' on model '" + modelId + "'.  Resource will be keyless");
            return false;
        }
        return true;
    }


    /**
     * <p>The build method pulls all previously defined models, resources, metrics, and key constructors.  It then builds out the SNMP
     * system which allows the ability to query and return those values.</p>
     * <p>Usage: the following must be defined before this method can be called:<br>
     * &nbsp;&nbsp;at least one model<br>
     * &nbsp;&nbsp;a primary resourceType identifier per model<br>
     * &nbsp;&nbsp;one and only one primary resource per model<br>
     * &nbsp;&nbsp;zero or more child resources can be defined per model<br>
     * &nbsp;&nbsp;zero or more KEY metric constructors can be defined per child resource<br>
     * </p>
     * @return returns a built SNMP system.
     * @throws ExUnoException If no model is defined or a model is missing its idRegex, primary resource identifier, or primary resource.
     */
    public SnmpSystem build() throws ExUnoException {
        ExUnoLogger.debug("Building System Definition.");

        // find supported models
        ExUnoLogger.debug("Finding supported models.");
        ArrayList<SnmpModel> models = new ArrayList<SnmpModel>();

        // With no addModel call there is nothing to build, even if resources or metrics were
        // added.
        if (modelFields.size() == 0) {
            String errMsg = "At least one model must be defined using SnmpBuilder.addModel().";
            ExUnoLogger.error(errMsg);
            throw new ExUnoException(errMsg);
        }

        for(String modelId : modelFields.keySet()) {
            ExUnoLogger.debug("Building model '" + modelId + "'.");
            models.add(buildModel(modelId));
        }

        ExUnoLogger.debug("Creating system.");
        return new SnmpSystem(models);
    }
}
