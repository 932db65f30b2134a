package com.garterel.snmpcore;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ExUnoRelationship;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IRelationship;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.snmpcore.definition.SnmpKeyMetric;
import com.garterel.snmpcore.definition.SnmpMetric;
import com.garterel.snmpcore.definition.SnmpModel;
import com.garterel.snmpcore.definition.SnmpResource;
import com.garterel.snmpcore.manager.SnmpManager;
import com.garterel.snmpcore.manager.SnmpManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Utility class which encapsulates all necessary methods to collect resources from SNMP devices.
 */
public class SnmpCollector {

    /**
     * Collects all resources from a SNMP target
     *
     * @param connectionInfo - The connection info received from the Exuno server.
     * @return The details of the resources contained in this target
     * @throws ExUnoException If the requested parameters are missing or invalid.
     */
    public static ExUnoCollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException{
        // Started here but logged at the end of collectAllResources, so the two labels must match.
        // No time is logged if anything below throws.
        ExUnoTimer.captureTime("Snmp Collection");
        // Critical parameter failures abort collection with an exception instead of returning a
        // partial result.
        ITestConnectionResult parameterValidation = SnmpTester.validateParameters(connectionInfo);
        if(parameterValidation.failed()){
            throw new ExUnoException("Invalid parameters: "+ parameterValidation.toString());
        }

        ExUnoLogger.debug("Getting instance of SnmpManager");
        SnmpManager manager = SnmpManagerFactory.getInstance(connectionInfo);

        ExUnoLogger.debug("Attempting to Retrieve Model Type");

        // The model definition decides which OIDs are walked and how the results are grouped into
        // resources.
        SnmpModel modelDefinition = SnmpUtility.getSnmpModel(connectionInfo,manager);

        return collectAllResources(manager,modelDefinition);
    }

    /**
     * Collects all resources described by the given model definition using the given manager.
     */
    private static ExUnoCollectionResult collectAllResources(SnmpManager manager, SnmpModel modelDefinition) throws ExUnoException{

        // The primary identifier is fetched before anything else because every child and the
        // primary resource carry it as a key. If it cannot be found, the whole collection throws.
        ExUnoCollectionResult result = new ExUnoCollectionResult();

        //Determine Primary Resource Identifier
        IMetric primaryIdentifier = collectPrimaryResourceIdentifier(manager,modelDefinition.getPrimaryResourceIdentifier());

        //Collect Sub Resources
        ExUnoLogger.debug("Collecting Sub Resources");
        Collection<ExUnoResource> childResources = new ArrayList<>();
        // A child type with no keys yields exactly one resource. A keyed type yields one resource
        // per distinct key OID, and none at all if its walk failed.
        for(SnmpResource childResourceDefinition : modelDefinition.getChildResourceDefinitions()) {
            childResources.addAll(collectResourceType(manager, childResourceDefinition, primaryIdentifier));
        }
        result.addResources(childResources);

        //Collect Primary Resource
        ExUnoLogger.debug("Collecting Primary Resource");
        ExUnoResource primaryResource = collectIndexlessResource(manager,modelDefinition.getPrimaryResourceDefinition(),primaryIdentifier);
        result.addResource(primaryResource);

        //Create Relationships
        ExUnoLogger.debug("Creating Relationships");
        // Every child is related to the single primary resource; children are never related to
        // each other.
        result.addRelationships(createRelationships(primaryResource,childResources));

        ExUnoTimer.logSecondsSince("Snmp Collection");
        return result;
    }

    /**
     * Collects a single indexless resource given a resource definition
     *
     * @param manager - The SnmpManager instance to use to get SNMP data
     * @param resourceDefinition - The definition used for collecting this resource
     * @param identifier - The primary resource identifier that this resource is a child of
     * @return Collected resource
     */
    public static ExUnoResource collectIndexlessResource(SnmpManager manager, SnmpResource resourceDefinition, IMetric identifier) {
        // The timer is keyed by resource type, so the same label must be used when logging below.
        ExUnoTimer.captureTime(resourceDefinition.getType());

        ExUnoResource resource = new ExUnoResource(resourceDefinition.getType(),resourceDefinition.getLabel(),identifier);

        // Each binding becomes one metric. A binding that cannot be turned into a metric is logged
        // and skipped rather than failing the resource.
        for(VariableBinding result : collect(manager,resourceDefinition)){
            // Scalar instances end in .0. Other endings are only logged, and the metric is still
            // added.
            if(result.getOid().last() != 0)
                ExUnoLogger.debug("Last digit of indexless resource OID is not 0.  This may indicate a table resource which requires a key.");
            ExUnoLogger.debug("Adding new Metric to Indexless Resource: "+resource.getUniqueId());
            try{
                IMetric metric = buildMetric(resourceDefinition,result);
                resource.addMetric(metric);
                ExUnoLogger.debug("Adding new '"+metric.getType()+"' Metric to Indexless Resource: "+resource.getUniqueId());
            }catch (ExUnoException ex){
                ExUnoLogger.debug("Unable to add Metric");
            }
        }

        ExUnoTimer.logSecondsSince(resourceDefinition.getType());
        return resource;
    }

    /**
     * Collects the requested resource type
     * @param manager - The Manager used to collect SNMP data
     * @param resourceDefinition - The definition of the resource type to be collected
     * @param identifier - The primary resource identifier that the resources being collected are children of.
     * @return A collection of ExUnoResources of type specified in parameter resourceType
     */
    public static Collection<ExUnoResource> collectResourceType(SnmpManager manager, SnmpResource resourceDefinition, IMetric identifier) {
        // With zero keys every binding belongs to one resource, so the keyed grouping is skipped
        // and a single-element list is returned.
        if(resourceDefinition.getNumberOfKeys() == 0) {
            ExUnoLogger.debug("Redirecting call to 'collectIndexlessResource'");
            ExUnoResource resource = collectIndexlessResource(manager,resourceDefinition,identifier);
            ArrayList<ExUnoResource> resources = new ArrayList<>();
            resources.add(resource);
            return resources;
        }

        ExUnoTimer.captureTime(resourceDefinition.getType());
        ExUnoLogger.debug("Collecting Resource Type: "+resourceDefinition.getType());
        ArrayList<VariableBinding> results = collect(manager,resourceDefinition);
        ExUnoLogger.debug("Collected Resource Type: "+resourceDefinition.getType());

        //Parse Results
        ExUnoLogger.debug("Parsing results for Resource Type: "+resourceDefinition.getType());
        HashMap<OID,ExUnoResource> resources = parseResultsToResources(resourceDefinition,results,identifier);
        ExUnoLogger.debug("Parsed results for Resource Type: "+resourceDefinition.getType());

        ExUnoTimer.logSecondsSince(resourceDefinition.getType());
        // These are HashMap values: one resource per key OID, in no defined order.
        return resources.values();
    }

    /**
     * Collects all OIds for a specific resource definition
     *
     * @return The collected VariableBindings as an ArrayList
     */
    private static ArrayList<VariableBinding> collect(SnmpManager manager, SnmpResource resourceDefinition){
        //Get all Oids to collect from resource type
        ExUnoLogger.debug("Getting OIDs to collect for resource type: "+resourceDefinition.getType());
        // All of the type's OIDs are walked in a single call.
        Set<OID> collectableOids = resourceDefinition.getOids();

        ArrayList<VariableBinding> results = new ArrayList<>();
        try {
            // A failed walk is logged and leaves the list empty, so callers get a resource without
            // metrics rather than an exception.
            results = manager.walk(collectableOids);
        }catch (ExUnoException ex){
            ExUnoLogger.error("Error while collecting resource type: '"+resourceDefinition.getType()+"'. "+ex.getMessage());
        }

        return results;
    }

    /**
     * Collects the primary resource identifier (serial number, name, etc).
     *
     * @param manager The SNMP manager to use to get the data
     * @param identifierDefinition The definition of the primary resource identifier to collect.
     * @return The identifier as an IMetric
     */
    static IMetric collectPrimaryResourceIdentifier(SnmpManager manager, SnmpMetric identifierDefinition) throws ExUnoException{
        ExUnoLogger.debug("Getting primary resource identifier");
        // walk takes a set, so the single identifier OID is wrapped in one.
        Set<OID> identifierOid = new HashSet<>();
        identifierOid.add(identifierDefinition.getOid());

        ArrayList<VariableBinding> results = new ArrayList<>();
        try {
            results = manager.walk(identifierOid);
        }catch (ExUnoException ex){
            String message = "Error while collecting primary resource identifier";
            ExUnoLogger.error(message);
            // Unlike resource walks, a failure here is fatal, since no resource can be identified
            // without it.
            throw new ExUnoException(message,ex);
        }

        // No binding means the identifier was not returned by the walk, and this also throws.
        if(results.size() == 0){
            String message = "Primary resource identifier not found via snmpwalk.  Cannot define resource.";
            ExUnoLogger.error(message);
            throw new ExUnoException(message);
        }

        // Only the first binding is used, even if the walk returned several.
        IMetric identifier = identifierDefinition.toKeyMetric(results.get(0));

        ExUnoLogger.debug("Collected primary resource identifier "+identifier.getType()+": "+identifier.getStringValue());
        return identifier;
    }


    /**
     * Parses the results from collect into specific resources
     */
    private static HashMap<OID,ExUnoResource> parseResultsToResources(SnmpResource resourceDefinition, ArrayList<VariableBinding> results, IMetric identifier) {
        ExUnoLogger.debug("Parsing result to resources for resource type: "+resourceDefinition.getType());

        //Parse Results
        HashMap<OID,ExUnoResource> resources = new HashMap<>();

        // Bindings that share the same trailing key sub-identifiers are merged into one resource.
        for(VariableBinding result : results){
            //Find Key OID
            OID keyOid = parseKeyOid(result.getOid(),resourceDefinition.getNumberOfKeys());
            // The resource and its key metrics are built only from the first binding seen for a
            // key.
            if(resources.get(keyOid) == null){//Create New Resource
                //Build Key Metrics
                ExUnoLogger.debug("Creating new Resource");
                ExUnoResource resource = new ExUnoResource(resourceDefinition.getType(),resourceDefinition.getLabel(), buildKeyMetrics(resourceDefinition, keyOid, identifier));
                resources.put(keyOid,resource);
                ExUnoLogger.debug("Created new Resource: "+resource.getUniqueId());
            }
            ExUnoResource resource = resources.get(keyOid);
            if(resource != null) {
                ExUnoLogger.debug("Adding new Metric to Resource: "+resource.getUniqueId());
                try{
                    IMetric metric = buildMetric(resourceDefinition, result);
                    resource.addMetric(metric);
                    ExUnoLogger.debug("Adding new '"+metric.getType()+"' Metric to Resource: "+resource.getUniqueId());
                }catch(ExUnoException ex){
                    ExUnoLogger.debug("Could not add Metric");
                }
            }
        }

        return resources;
    }

    /**
     * Builds metrics from a result and a list of known metrics
     *
     * @param resourceDefinition - The resource type that this metric is a part of
     * @param result - The SNMP VariableBinding to convert into an IMetric
     * @return The resulting metric
     */
    private static IMetric buildMetric(SnmpResource resourceDefinition, VariableBinding result) throws ExUnoException{
        ExUnoLogger.debug("Building Metrics for resource type '"+resourceDefinition.getType()+"' with result: "+result.toString());

        // Key sub-identifiers are stripped so the definition is looked up by the base OID. With
        // zero keys the full OID, including any trailing .0, is used for the lookup.
        SnmpMetric metricDef = resourceDefinition.getMetricDefinition(parseMetricOid(result.getOid(),resourceDefinition.getNumberOfKeys()));
        return metricDef.toMetric(result);
    }

    /**
     * Builds the key metrics that a resource is associated with.
     *
     * @param oid - The key portion of the result OID, one element per key metric.
     * @return a list of IMetrics containing details of the resource's key indexes.
     */
    private static ArrayList<IMetric> buildKeyMetrics(SnmpResource resourceDefinition, OID oid, IMetric identifier){
        ExUnoLogger.debug("Building key metrics for resource type '"+resourceDefinition.getType()+"' and OID: "+oid.toDottedString());
        ArrayList<IMetric> keys = new ArrayList<>();
        int i = 0;

        // Key definition i reads element i of the key OID, so the keys take the index parts in the
        // order they are defined. Example: key OID 3.7 gives the first key 3 and the second key 7.
        for(SnmpKeyMetric keyDef : resourceDefinition.getKeyDefinitions()){
            IMetric keyMetric = keyDef.toMetric(oid.get(i));
            keys.add(keyMetric);
            i++;
        }

        // The primary identifier is always appended after the index keys, tying each child to its
        // device.
        keys.add(identifier);
        return keys;
    }

    /**
     * Parse the metric key from the OID
     */
    private static OID parseKeyOid(OID resultOid, int numKeys) {
        ExUnoLogger.debug("Parsing Key OID from OID: "+resultOid.toDottedString());
        // The last numKeys sub-identifiers, in the order they stand in the OID. Example:
        // 1.3.6.1.2.1.2.2.1.10.3.7 with two keys gives key 3.7.
        OID keyOid = resultOid.subOID(resultOid.size() - numKeys);
        ExUnoLogger.debug("Parsed '"+keyOid.toDottedString()+"' from OID: "+resultOid.toDottedString());
        return keyOid;
    }

    /**
     * Parse the full base metric portion of the oid from the full result OID.
     */
    private static OID parseMetricOid(OID resultOid, int numKeys) {
        ExUnoLogger.debug("Parsing Metric OID from OID: "+resultOid.toDottedString());
        // The copy keeps the caller's OID unchanged. Example: 1.3.6.1.2.1.2.2.1.10.5 with one key
        // gives 1.3.6.1.2.1.2.2.1.10.
        OID metricOid = new OID(resultOid);
        for(int i = 0; i < numKeys;i++){
            metricOid.removeLast();
        }
        ExUnoLogger.debug("Parsed '"+metricOid.toDottedString()+"' from OID: "+resultOid.toDottedString());
        return metricOid;
    }

    /**
     * Creates relationships to the given primary resource for all provided subresources
     * @param primaryResource - The primary resource to relate all other resources to
     * @param childResources - The list of resources to relate to the primary resource
     * @return A list of relationships
     */
    public static ArrayList<IRelationship> createRelationships(ExUnoResource primaryResource, Collection<ExUnoResource> childResources){
        ExUnoTimer.captureTime("Creating Relationships");
        // One relationship is made per child, with the primary resource first. An empty child
        // collection gives an empty list.
        ArrayList<IRelationship> relationships = new ArrayList<>();

        //record relationships
        for(IResource subResource : childResources){
            ExUnoLogger.debug("Creating relationship: "+primaryResource.getName()+" - "+subResource.getName());
            IRelationship relationship = new ExUnoRelationship(primaryResource,subResource);
            relationships.add(relationship);
            ExUnoLogger.debug("Created relationship: " + relationship.toString());
        }
        ExUnoTimer.logSecondsSince("Creating Relationships");
        return relationships;
    }

}
