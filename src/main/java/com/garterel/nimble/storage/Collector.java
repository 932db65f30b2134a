package com.garterel.nimble.storage;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ExUnoEvent;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.snmpcore.SnmpCoreDataCollector;
import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a storage group over its REST API, with optional SNMP group metrics, and turns each
 * record into a resource. It then adds calculated metrics and events, and links resources through
 * their id metrics.
 */
class Collector
{
    /**
     * Maps each resource's id metric value to the resource. createResourceFromRestMap fills it and
     * the relationship methods read it. collect clears it, so entries never outlive their own
     * collection. A later resource with the same id replaces the earlier one.
     */
    private HashMap<String, IResource> resourceLookUp = new HashMap<>();

    /**
     * Main function to make requests to the REST api and parse the data into resources and metrics
     *
     * @param connectionInfo the connection info properties set by the user
     * @return collectedData
     * @throws ExUnoException if the client cannot be obtained due to bad input, or no group is returned
     */
    ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException{
        // The same connectionInfo object is later passed to the SNMP collector, so keys added here
        // and in addSnmpGroupMetrics stay on the caller's object.
        connectionInfo.add("management_ip", connectionInfo.get("hostname"));
        ExUnoCollectionResult result = new ExUnoCollectionResult();
        resourceLookUp.clear();


        //Reset the client
        RestClient client = null;

        ExUnoTimer.captureTime("REST API calls");

        try {
            //Get the client
            client = getClient(connectionInfo);

            // The group is fetched first because its id becomes the group_id key on every resource
            // collected below.
            ExUnoResource groupResource = getGroupResource(connectionInfo, client);
            String groupId = null;
            if(groupResource != null && groupResource.hasMetric("id")){
                groupId = groupResource.getMetricStringValue("id");
            }
            else {
                ExUnoLogger.debug("Group id was not gathered.  Cannot set child group id keys");
            }

            // Calculated group metrics are added before the group goes into the result; that step
            // also removes the raw high/low disk halves.
            addCalculatedMetrics(Arrays.asList(groupResource), "group");

            //Group
            result.addResource(groupResource);

            //Replication Partners
            addNonNullResources(getData(client,"replication_partners/detail", Constants.REST_METRICS_REPLICATION, "replication", "Replication",groupId), result);

            //Pool
            addNonNullResources(getData(client, "pools/detail", Constants.REST_METRICS_POOL, "pool", "Pool", groupId), result);

            //Performance Policy
            addNonNullResources(getData(client, "performance_policies/detail", Constants.REST_METRICS_PERFORMANCE_POLICY, "performance_policy", "Performance Policy", groupId), result);

            //Volume Collection
            addNonNullResources(getData(client, "volume_collections/detail", Constants.REST_METRICS_VOLUME_COLLECTION, "volume_collection", "Volume Collection", groupId), result);

            //User
            addNonNullResources(getData(client, "users/detail", Constants.REST_METRICS_USER, "user", "User", groupId), result);

            //Folder
            addNonNullResources(getData(client, "folders/detail", Constants.REST_METRICS_FOLDER, "folder", "Folder", groupId), result);

            //Array
            ArrayList<ExUnoResource> arrays = getData(client, "arrays/detail", Constants.REST_METRICS_ARRAY, "array", "Array", groupId);
            addCalculatedMetrics(arrays, "array");
            addNonNullResources(arrays, result);

            //Volumes
            ArrayList<ExUnoResource> volumes = getData(client, "volumes/detail", Constants.REST_METRICS_VOLUME, "volume", "Volume", groupId);
            addCalculatedMetrics(volumes, "volume");
            addNonNullResources(volumes, result);

            //Protection Schedules
            ArrayList<ExUnoResource> protectionSchedules = getData(client, "protection_schedules/detail", Constants.REST_METRICS_PROTECTION_SCHEDULE, "protection_schedule", "Protection Schedule", groupId);
            addCalculatedMetrics(protectionSchedules, "protection_schedule");
            addNonNullResources(protectionSchedules, result);

            // Events are collected unless disable_events is exactly the string "true"; any other
            // value, such as "TRUE", leaves them on.
            if(!connectionInfo.has("disable_events") || !connectionInfo.get("disable_events").equals("true")){            //Events
                // This runs after every resource type is in the result, since events are matched
                // against resources read back from it.
                getResourceEvents(client, result, connectionInfo);
            }

        } catch (ExUnoException e) {
            ExUnoLogger.error("Caught Exception while collecting data: ", e);
            // Only ExUnoException is logged before being rethrown. The finally block closes the
            // client on every exit, including unchecked exceptions.
            throw e;
        } finally {
            //Always close the client
            if (client != null) client.close();

        }
        ExUnoTimer.logSecondsSince("REST API calls");
        ExUnoTimer.captureTime("Relationships");
        // Relationships run after the client is closed, because they use only the collected
        // resources and resourceLookUp. They remove the *_id metrics they consume, so they must
        // run once per result.
        processRelationships(result);
        ExUnoTimer.logSecondsSince("Relationships");
        return result;
    }

    /**
     * Handles events for resources that this module collects.
     *
     * @param result - the result
     */
    private void getResourceEvents(RestClient client, ExUnoCollectionResult result, ConnectionInfo connectionInfo){
        // With no last_event_timestamp the threshold is 0, so every event passes the age filter.
        long lastEvent = 0;
        if(connectionInfo.has("last_event_timestamp")){
            lastEvent = Long.parseLong(connectionInfo.get("last_event_timestamp"));
            ExUnoLogger.debug("Last event collected was at " + lastEvent + ". Filtering out old alerts.");
        }

        ArrayList<Map> arrayData = getDataMapFromClientRequest(client,"events/detail");
        if(arrayData == null || arrayData.isEmpty()){
            ExUnoLogger.debug("event data json was empty");
            return;
        }

        // The lists are read from the result, so events can attach only to resources collect has
        // already added.
        ArrayList<IResource> arrayResources = result.getResourcesOfType("array");
        ArrayList<IResource> poolResources = result.getResourcesOfType("pool");
        ArrayList<IResource> groupResources = result.getResourcesOfType("group");
        ArrayList<IResource> volumeResources = result.getResourcesOfType("volume");

        for(Map dataInstance : arrayData){
            String targetType = dataInstance.get(EventConstants.REST_EVENTS.get("target_type")).toString();

            if(!EventConstants.EVENT_TARGET_TYPES.containsKey(targetType)){
                ExUnoLogger.debug("Event target type '" + targetType + "' is not an acceptable event target type.");
                continue;
            }

            // The REST timestamp is in seconds and is turned into milliseconds, dropping any
            // fraction.
            long timestampLong = convertToLongTimestamp(dataInstance.get(EventConstants.REST_EVENTS.get("timestamp")).toString());

            // Only strictly older events are skipped, so an event stamped exactly at
            // last_event_timestamp is kept and can appear again next time. timestampLong is in
            // milliseconds, so the stored value is compared as milliseconds.
            if(timestampLong < lastEvent){
                ExUnoLogger.debug("Found a previously collected event. Skipping event generated at " + timestampLong);
                continue;
            }

            IResourceEvent.Severity severity = EventConstants.EVENT_CRITICALITY_MAP.get(dataInstance.get("severity"));

            // A severity missing from EVENT_CRITICALITY_MAP comes back null and passes this check,
            // so unmapped severities are not filtered here.
            if(severity == IResourceEvent.Severity.DEBUG || severity == IResourceEvent.Severity.INFO ){
                ExUnoLogger.debug("Severity level for alert was too low to include.");
                continue;
            }

            String type = dataInstance.get(EventConstants.REST_EVENTS.get("type")).toString();

            String scope = dataInstance.get(EventConstants.REST_EVENTS.get("scope")).toString();
            String message = "";
            try {
                // The id arrives as a double string such as "42.0", so it is rounded to a whole
                // number before it goes into the message.
                long id = stringFloatToInt(dataInstance.get(EventConstants.REST_EVENTS.get("id")).toString());
                message = id + ": " + dataInstance.get(EventConstants.REST_EVENTS.get("message")).toString();
            }catch (NumberFormatException nfe){
                ExUnoLogger.error("Unable to convert string to ID: " + dataInstance.get(EventConstants.REST_EVENTS.get("id")).toString());
                // An event whose id is not numeric is dropped rather than reported without an id.
                continue;
            }


            String typeLabel = EventConstants.TARGET_TYPE_LABELS.get(targetType) + " " + EventConstants.EVENT_TYPE_LABELS.get(type);

            Date timestamp = new Date(timestampLong);

            ExUnoEvent event = new ExUnoEvent(targetType, typeLabel, severity, message, timestamp);

            String target = dataInstance.get(EventConstants.REST_EVENTS.get("target")).toString();

            String parentType = EventConstants.EVENT_TARGET_TYPES.get(targetType);

            // Dispatch is on the parent type from EVENT_TARGET_TYPES, not on targetType itself, so
            // several target types can share one parent.
            if(parentType.equals("array")){
                processArrayEvent(event, arrayResources, targetType, target, scope);
            }
            else if(parentType.equals("pool")){
                processPoolEvent(event, poolResources, targetType, target);
            }
            else if(parentType.equals("group")){
                // Group events always go to the first group resource, and collect adds a single
                // group resource.
                processGroupEvent(event, groupResources.get(0));
            }
            else if(parentType.equals("volume")){
                processVolumeEvent(event, volumeResources, targetType, target);
            }
            else{
                ExUnoLogger.debug("Parent type '" + parentType + "' not found in EVENT_TARGET_TYPES hashmap of valid events.  Skipping event.");
            }
        }
    }

    private void processVolumeEvent(IResourceEvent event, ArrayList<IResource> resources, String targetType, String target) {
        processEventViaTargetName( event,  resources,  targetType,  target);
    }

    private void processPoolEvent(IResourceEvent event, ArrayList<IResource> resources,String targetType, String target) {
        processEventViaTargetName( event,  resources,  targetType,  target);
    }

    private void processGroupEvent(IResourceEvent event, IResource resource) {
        ExUnoResource groupResource = (ExUnoResource) resource;
        groupResource.addEvent(event);
    }

    private void processArrayEvent(IResourceEvent event, ArrayList<IResource> resources, String targetType, String target, String scope) {
        // Events aimed at the array itself match by name. Other targets under an array match the
        // event scope against each array's serial metric.
        if(targetType.equals("array")){
            processEventViaTargetName( event,  resources,  targetType,  target);
        }
        else{
            processEventViaArrayScope(event, resources, scope);
        }
    }

    private void processEventViaTargetName(IResourceEvent event, ArrayList<IResource> resources, String targetType, String target) {
        for(IResource resource : resources){
            // Names are compared exactly and case-sensitively, and every resource with a matching
            // name receives the event.
            if(resource.getName().equals(target)){
                ((ExUnoResource)resource).addEvent(event);
            }
            else{
                ExUnoLogger.warn("Could not find " + EventConstants.EVENT_TARGET_TYPES.get(targetType) + " with name " + target + " to match event.  Discarding.");
            }
        }
    }

    private void processEventViaArrayScope(IResourceEvent event, ArrayList<IResource> resources, String scope){
        for(IResource resource : resources){
            // Every array whose serial equals the scope receives the event.
            if(resource.getMetricStringValue("serial").equals(scope)){
                ((ExUnoResource)resource).addEvent(event);
            }
            else{
                ExUnoLogger.warn("Could not find array with serial number " + scope + " to match event.  Discarding.");
            }
        }
    }

    /**
     * Get the group resource from the REST api and add the api version and snmp metrics to it
     * @param connectionInfo the connection info properties set by the user
     * @param client the client used to make the request
     * @return the group resource
     * @throws ExUnoException if the group request fails or returns no group
     */
    private ExUnoResource getGroupResource(ConnectionInfo connectionInfo, RestClient client) throws ExUnoException {
        ArrayList<ExUnoResource> groupList = getData(client, "groups/detail", Constants.REST_METRICS_GROUP, "group", "Group", null);
        if(groupList == null){
            throw new ExUnoException("The REST API returned no group.");
        }
        // More than one group is logged but not rejected. Only the first is used, and all group
        // relationships also link to it.
        if(groupList.size() != 1){
            ExUnoLogger.error("ERROR: " + groupList.size() + " groups were found. This will cause issues with relationships to the group resource.");
        }
        ExUnoResource groupResource = groupList.get(0);

        //Add the api version metric
        IMetric version = new ExUnoMetric("api_version", "API Version", client.getApiVersion()).withTag("Configuration");
        groupResource.addMetric(version);

        //Add the snmp group metrics
        try {
            addSnmpGroupMetrics(connectionInfo, groupResource);
        } catch (ExUnoException e) {
            ExUnoLogger.warn("Could not get group data via SNMP: " + e.getMessage());
        }

        return groupResource;
    }

    /**
     * Get the group metric that are not currently collected by REST.  Most of these will be potentially available
     * through the SNMP interface
     * @param connectionInfo the connection info properties set by the user
     * @param group the group from the REST api
     * @throws ExUnoException if the snmp collection fails
     */
    private void addSnmpGroupMetrics(ConnectionInfo connectionInfo, ExUnoResource group) throws ExUnoException {

        ExUnoLogger.debug("Adding Group Resource Snmp Metrics");

        // SNMP is skipped when community_string is absent or blank.
        if(connectionInfo.has("community_string") && !connectionInfo.get("community_string").trim().equals(""))
        {
            //Pull down and parse the snmp data
            SnmpCoreDataCollector snmpCore = new SnmpCoreDataCollector();
            // The SNMP collector reads its system definition class from connectionInfo, so it is
            // set just before the call.
            connectionInfo.add("system_definition_class","com.garterel.nimble.storage.SnmpConfiguration");

            ICollectionResult snmpResult = snmpCore.collect(connectionInfo);

            //We only care about the group resource
            for(IResource snmpGroupResource : snmpResult.getResourcesOfType("group")){
                for(IMetric snmpGroupMetric : snmpGroupResource.getMetrics()){
                    //We will ignore zeroed out counter values
                    //We will ignore the group's name because we collect that via REST
                    if((!(snmpGroupMetric.hasTag("Counter.64") || snmpGroupMetric.hasTag("Counter.32")) || Long.parseLong(snmpGroupMetric.getStringValue()) != 0) &&
                            (!snmpGroupMetric.getType().equals("group_name"))){

                        //Find the equivalent nimble metric
                        SnmpMetric nimbleMetric = Constants.SNMP_METRICS_GROUP.get(snmpGroupMetric.getType());

                        //Check to make sure we have the metric mapping
                        if(nimbleMetric == null){
                            ExUnoLogger.debug("Could not find " + snmpGroupMetric.getType() + " via SNMP.");
                            // Metrics with no mapping are added unchanged rather than dropped.
                            group.addMetric(snmpGroupMetric);
                            continue;
                        }
                        String originalValue = snmpGroupMetric.getStringValue();
                        String newValue;

                        //Check to see if the metric value needs to be converted
                        if(nimbleMetric.hasConversion() && !originalValue.trim().equals("")){
                            ExUnoLogger.debug("key " + snmpGroupMetric.getType() + " has conversion from " + nimbleMetric.getBaseUnit() + " to " + nimbleMetric.getConvertedUnit());
                            newValue = convertBytesToUnit(snmpGroupMetric.getStringValue(), nimbleMetric.getBaseUnit(), nimbleMetric.getConvertedUnit());
                        }
                        else{
                            newValue = originalValue;
                        }

                        //Copy the snmp metric with the new unit and converted value then add it to the group
                        ExUnoMetric mutableMetric = new ExUnoMetric(snmpGroupMetric).withUnits(nimbleMetric.getConvertedUnit());
                        switch (nimbleMetric.getType())
                        {
                            case INTEGER:
                                mutableMetric.setValue(new BigInteger(newValue));
                                break;
                            case FLOAT:
                                mutableMetric.setValue(new BigDecimal(newValue));
                                break;
                            case BOOLEAN:
                                mutableMetric.setValue(Boolean.valueOf(newValue));
                                break;
                            case COUNTER:
                            case ENUM:
                            case DELIMITED_STRING:
                                // This exception is unchecked, so the ExUnoException handlers
                                // above it do not catch it.
                                throw new IllegalStateException("Unsupported data type");
                            default:
                                break;
                        }

                        group.addMetric(mutableMetric);
                    }
                }
            }
        }
        else
        {
            ExUnoLogger.debug("Could not collect using SNMP due to no specified community string. Creating group with only name and id.");
        }

    }


    /**
     * Runs necessary actions to calculate metrics using parsed data.
     *
     * @param resources - the list of generated resources to be checked
     * @param resourceType - the type of the resource
     */
    @SuppressWarnings("ConstantConditions")
    private void addCalculatedMetrics(List<ExUnoResource> resources, String resourceType){
        if(resources == null){
            return;
        }
        // Any other resource type has no calculated metrics and is left unchanged.
        if(resourceType.equals("array")){
            addCalculatedArrayData(resources);
        }
        else if(resourceType.equals("volume")){
            addCalculatedVolumeData(resources);
        }
        else if(resourceType.equals("protection_schedule")){
            addCalculatedProtectionScheduleData(resources);
        }
        else if(resourceType.equals("group")){
            addCalculatedGroupData(resources);
        }
    }

    /**
     * Calculate the metrics for the group resource
     *
     * @param groups - the generated groups
     */
    private void addCalculatedGroupData(List<ExUnoResource> groups){
        ExUnoLogger.debug("Calculating Metrics for Groups");

        for(ExUnoResource group : groups){
            HashMap<String,String> calculatedMetrics = new HashMap<>();

            if(group.hasMetric("disk_used_for_snapshots_high") && group.hasMetric("disk_used_for_snapshots_low")){
                long snapshotsHigh = Long.parseLong(group.getMetricStringValue("disk_used_for_snapshots_high"));
                long snapshotsLow = Long.parseLong(group.getMetricStringValue("disk_used_for_snapshots_low"));
                // The REST value arrives split into two 32-bit halves. Shifting the high half up
                // and OR-ing in the low half rebuilds the full byte count. For example, high 1 and
                // low 5 give 4294967301 bytes. The low half must lie between 0 and 4294967295, or
                // its bits would overwrite the high half.
                snapshotsHigh = snapshotsHigh << 32;

                long diskUsedSnapshots = snapshotsHigh | snapshotsLow;
                double diskUsedSnapshotsGB = diskUsedSnapshots/Constants.BYTES_TO_UNITS_CONVERSIONS.get(ExUnoUnit.GBS).doubleValue();
                calculatedMetrics.put("snap_disk_used_space", String.valueOf(diskUsedSnapshotsGB));
            }

            if(group.hasMetric("disk_used_for_volumes_high") && group.hasMetric("disk_used_for_volumes_low")){
                long volumeUsageHigh = Long.parseLong(group.getMetricStringValue("disk_used_for_volumes_high"));
                long volumeUsageLow = Long.parseLong(group.getMetricStringValue("disk_used_for_volumes_low"));
                // This is the same 64-bit rebuild as the snapshot pair. For example, high 2 and
                // low 0 give 8589934592 bytes before the division into GB.
                volumeUsageHigh = volumeUsageHigh << 32;

                long diskUsedVolume = volumeUsageHigh | volumeUsageLow;
                double diskUsedVolumeGB = diskUsedVolume/Constants.BYTES_TO_UNITS_CONVERSIONS.get(ExUnoUnit.GBS).doubleValue();
                calculatedMetrics.put("vol_disk_used_space", String.valueOf(diskUsedVolumeGB));
            }

            // All four halves are removed whether or not both halves of a pair were present, so a
            // lone half never reaches the result.
            group.removeMetric("disk_used_for_snapshots_high");
            group.removeMetric("disk_used_for_snapshots_low");
            group.removeMetric("disk_used_for_volumes_high");
            group.removeMetric("disk_used_for_volumes_low");

            addCalculatedMetricsToResource(calculatedMetrics, group, Constants.CALCULATED_METRICS_GROUP);
        }
        ExUnoLogger.debug("Finished calculating Metrics for Groups");
    }

    /**
     * Calculate the metrics for the array resource
     *
     * @param arrays - the generated arrays
     */
    private void addCalculatedArrayData(List<ExUnoResource> arrays){
        ExUnoLogger.debug("Calculating Metrics for Arrays");

        for(ExUnoResource array : arrays){
            HashMap<String,String> calculatedMetrics = new HashMap<>();

            if(array.hasMetric("usable_space") && array.hasMetric("free_space")){
                double usableCapacity = Double.parseDouble(array.getMetricStringValue("usable_space"));
                double freeSpace = Double.parseDouble(array.getMetricStringValue("free_space"));
                // The subtraction is done in whatever unit the two inputs already share. For
                // example, usable_space 1000 and free_space 250 give used_space 750.
                double usedSpace = usableCapacity - freeSpace;
                calculatedMetrics.put("used_space", String.valueOf(usedSpace));
            }

            addCalculatedMetricsToResource(calculatedMetrics, array, Constants.CALCULATED_METRICS_ARRAY);
        }
        ExUnoLogger.debug("Finished calculating Metrics for Arrays");
    }

    private void addCalculatedVolumeData(List<ExUnoResource> volumes){
        ExUnoLogger.debug("Calculating Metrics for Volumes");
        for(ExUnoResource volume : volumes){
            HashMap<String,String> calculatedMetrics = new HashMap<>();
            if(volume.hasMetric("limit") && volume.hasMetric("total_space")){
                double limit = Double.parseDouble(volume.getMetricStringValue("limit"));
                double size = Double.parseDouble(volume.getMetricStringValue("total_space"));
                // limit is a percentage of the volume size. For example, limit 80 with total_space
                // 500 gives usable_space 400.
                double spaceLimit = limit * .01 * size;
                calculatedMetrics.put("usable_space", String.valueOf(spaceLimit));
            }

            if(volume.hasMetric("vol_usage_compressed")){
                ExUnoLogger.debug("Setting Volume usage for volume <"+volume.getName()+"> to vol_usage_compressed");
                // Used space is taken as the compressed usage.
                calculatedMetrics.put("used_space", volume.getMetricStringValue("vol_usage_compressed"));
            }

            //Volume compression rate
            if(volume.hasMetric("vol_usage_compressed") && volume.hasMetric("vol_usage_uncompressed")){
                double usageCompression = Double.parseDouble(volume.getMetricStringValue("vol_usage_compressed"));
                double usageUncompression = Double.parseDouble(volume.getMetricStringValue("vol_usage_uncompressed"));
                // A compressed value of 0 would give an infinite or NaN ratio, so the ratio is
                // left out.
                if(usageCompression != 0) {
                    // The ratio is uncompressed over compressed, so 300 over 100 gives 3.0.
                    double compressionRate = usageUncompression / usageCompression;
                    calculatedMetrics.put("compression_ratio", String.valueOf(compressionRate));
                }
            }

            //Snapshot compression rate
            if(volume.hasMetric("snap_usage_compressed") && volume.hasMetric("snap_usage_uncompressed")){
                double usageCompression = Double.parseDouble(volume.getMetricStringValue("snap_usage_compressed"));
                double usageUncompression = Double.parseDouble(volume.getMetricStringValue("snap_usage_uncompressed"));
                if(usageCompression != 0) {
                    double compressionRate = usageUncompression / usageCompression;
                    calculatedMetrics.put("snap_compression_ratio", String.valueOf(compressionRate));
                }
            }

            // Free space is computed only when both values were produced for this volume. For
            // example, usable 400 minus used 150 gives 250.
            if(calculatedMetrics.containsKey("usable_space") && calculatedMetrics.containsKey("used_space")){
                double spaceLimit = Double.parseDouble(calculatedMetrics.get("usable_space"));
                double usage = Double.parseDouble(calculatedMetrics.get("used_space"));
                double freeSpace = spaceLimit - usage;
                calculatedMetrics.put("free_space", String.valueOf(freeSpace));
            }

            if(volume.hasMetric("online_snaps") && volume.hasMetric("num_snaps")){
                int onlineSnaps = Integer.parseInt(volume.getMetricStringValue("online_snaps"));
                int totalSnaps = Integer.parseInt(volume.getMetricStringValue("num_snaps"));
                // online_snaps holds the count built in getMetricData. For example, 10 total
                // snapshots with 4 online give 6 offline.
                int offlineSnaps = totalSnaps - onlineSnaps;
                calculatedMetrics.put("offline_snaps", String.valueOf(offlineSnaps));
            }

            addCalculatedMetricsToResource(calculatedMetrics, volume, Constants.CALCULATED_METRICS_VOLUME);
        }
        ExUnoLogger.debug("Finished Calculating Metrics for Volumes");
    }

    private void addCalculatedProtectionScheduleData(List<ExUnoResource> protectionSchedules){
        for(ExUnoResource resource : protectionSchedules){
            if(resource.hasMetric("period") && resource.hasMetric("period_unit")){
                IMetric snapshotsPerDay = createSnapshotsPerDayMetric(resource.getMetricStringValue("period"), resource.getMetricStringValue("period_unit"));
                if(snapshotsPerDay != null){
                    resource.addMetric(snapshotsPerDay);
                }
            }
            else{
                ExUnoLogger.debug("Schedule " + resource.getName() + " does not have both period and period_unit.  Cannot calculate Snapshots per Day.");
            }

            if(resource.hasMetric("at_time") && resource.hasMetric("until_time")){
                double atTime = Double.parseDouble(resource.getMetricStringValue("at_time"));
                double untilTime = Double.parseDouble(resource.getMetricStringValue("until_time"));
                // The range is in the same unit as the inputs. For example, at_time 3600 and
                // until_time 7200 give 3600.
                double timeRange = untilTime - atTime;

                String metricType = "snap_time_range";
                RestMetric nimbleMetric = Constants.CALCULATED_METRICS_PROTECTION_SCHEDULE.get(metricType);
                IMetric snapshotTimeRange = createNimbleMetric(nimbleMetric, String.valueOf(timeRange), metricType);
                if(snapshotTimeRange != null) resource.addMetric(snapshotTimeRange);
            }
            else{
                ExUnoLogger.debug("Schedule " + resource.getName() + " does not have both at_time and until_time.  Cannot calculate Snapshots Time Range.");
            }

            // The inputs are removed only after both calculations have read them; removing them
            // earlier would skip the calculated metrics.
            cleanProtectionScheduleResource(resource);
        }
    }

    /**
     * Creates calculated metrics and adds them to the given resource.
     *
     * @param calculatedMetrics the metrics to be added generated by the metric definition
     * @param resource the resource to have the metrics added to it
     * @param metricDefinitions the metric definitions to create the metrics from
     */
    private void addCalculatedMetricsToResource(Map<String, String> calculatedMetrics, ExUnoResource resource, Map<String, RestMetric> metricDefinitions){
        for(Map.Entry<String,String> entry : calculatedMetrics.entrySet()){
            // Every key placed in calculatedMetrics must have a definition in metricDefinitions,
            // because createNimbleMetric reads the definition directly.
            RestMetric nimbleMetric = metricDefinitions.get(entry.getKey());
            IMetric calculatedMetric = createNimbleMetric(nimbleMetric, entry.getValue(), entry.getKey());
            if(calculatedMetric != null){
                ExUnoLogger.debug("Adding calculated metric <" + calculatedMetric.getType() + "> to <" + resource.getName() + ">");
                resource.addMetric(calculatedMetric);
            }
        }
    }

    /**
     * Calculate number of snapshots taken per day by the protection schedule
     *
     * @param period - number of units between snapshots
     * @param periodUnit - the unit between snapshots (e.g. days)
     * @return snapshot per day metric
     */
    private IMetric createSnapshotsPerDayMetric(String period, String periodUnit){
        // NS_PERIOD_UNIT_CONVERSION must contain both periodUnit and "days". Both values share one
        // unit, so only their ratio matters.
        double secondsInUnit = Constants.NS_PERIOD_UNIT_CONVERSION.get(periodUnit);
        double secondsInADay = Constants.NS_PERIOD_UNIT_CONVERSION.get("days");
        String metricType = "snap_per_day";
        RestMetric nimbleMetric = Constants.CALCULATED_METRICS_PROTECTION_SCHEDULE.get(metricType);
        // A period of exactly "0" yields 0 snapshots per day instead of a division by zero.
        if(!period.equals("0")){
            double periodsPerDay = secondsInADay/secondsInUnit;

            // Day length over unit length gives periods per day, which is then divided by the
            // number of units between snapshots. For example, a unit a quarter of a day long with
            // period 2 gives 4 / 2 = 2 snapshots per day.
            double snapshotsPerDay = periodsPerDay / Double.parseDouble(period);

            return createNimbleMetric(nimbleMetric, String.valueOf(snapshotsPerDay), metricType);
        }

        return createNimbleMetric(nimbleMetric, String.valueOf(0), metricType);
    }

    /**
     * Removes metrics that are no longer needed for protection_schedule resource.
     * @param resource - the protection schedule resource
     */
    private void cleanProtectionScheduleResource(ExUnoResource resource){
        if(resource.hasMetric("period")){
            resource.removeMetric("period");
        }
        if(resource.hasMetric("period_unit")){
            resource.removeMetric("period_unit");
        }
        if(resource.hasMetric("at_time")){
            resource.removeMetric("at_time");
        }
        if(resource.hasMetric("until_time")){
            resource.removeMetric("until_time");
        }
    }

    /**
     * Adds resources to the result.  If the resources are null no action is taken.
     *
     * @param resources the resources to be added
     * @param result the result to add them to
     */
    private void addNonNullResources(ArrayList<ExUnoResource> resources, ExUnoCollectionResult result){
        if(resources != null){
            result.addResources(resources);
        }
    }

    /**
     * Gets data for the given request and converts them into resources
     *
     * @param client the client to make the request
     * @param request the given request
     * @param metricsToCollect metric maps to iterate through
     * @param type type of resource to be made
     * @param label the label of the resource
     * @return ArrayList of resources
     */
    @SuppressWarnings("ConstantConditions")
    private ArrayList<ExUnoResource> getData(RestClient client, String request, HashMap<String, RestMetric> metricsToCollect, String type, String label, String groupId){
        ArrayList<Map> arrayData = getDataMapFromClientRequest(client, request);

        // Null, not an empty list, signals that there are no rows; addNonNullResources and
        // addCalculatedMetrics both accept null.
        if(arrayData == null || arrayData.isEmpty()){
            ExUnoLogger.warn(label + " data json was empty");
            return null;
        }

        ArrayList<ExUnoResource> resources = new ArrayList<>();
        for(Map dataInstance : arrayData){
            resources.add(createResourceFromRestMap(dataInstance, metricsToCollect, type, label, groupId));
        }
        return resources;
    }

    /**
     * Creates a resource from Rest map with specified data
     * @param data the data being used to make the resource
     * @param metricsToCollect metrics mapped for resource type
     * @param type typeLabel of resource
     * @param label resource label
     * @return created resource
     */
    private ExUnoResource createResourceFromRestMap(Map data, HashMap<String, RestMetric> metricsToCollect, String type, String label, String groupId){

        Collection<IMetric> metricList = new ArrayList<>();

        //Return null if the data passed in is null
        if(data == null) return null;


        //Get the name of the resource
        String name = (data.containsKey("name")) ? data.get("name").toString() : null;

        String id = null;
        //Iterate through metrics that need to be collected
        ExUnoLogger.trace("Type <" + type + "> Data <" + data + ">");
        for(String metricType : metricsToCollect.keySet()){

            String metricData;

            //If the metric has a sub key then grab the data from the sublevel map
            if(metricsToCollect.get(metricType).hasSubKey()){
                metricData = getMetricDataFromSubMap(data, metricType, type, metricsToCollect.get(metricType).getSubMapKey());
            }
            else{
                //Grab data from map
                metricData = getMetricData(data, metricType, type);
            }

            ExUnoLogger.debug("Creating resource with name <"+name+"> for type <"+type+"> with metric type <"+metricType+">.");

            //Check if data exists for metric type
            if(metricData != null){

                // The id is remembered for resourceLookUp under the REST key "id", whatever ExUno
                // key the metric is later given.
                if(metricType.equals("id")){
                    id = metricData;
                }
                RestMetric nimbleMetric = metricsToCollect.get(metricType);

                String exUnoKey;
                // Without an ExUno key, the REST field name is used as the metric type.
                if(nimbleMetric.hasExUnoKey()){
                    exUnoKey = nimbleMetric.getExUnoKey();
                }
                else{
                    exUnoKey = metricType;
                }

                //If the metric replacing all white space is not empty
                if(!metricData.replaceAll("\\s+", "").equals("")) {

                    //Create a metric
                    IMetric metric = createNimbleMetric(nimbleMetric, metricData, exUnoKey);
                    if(metric != null){
                        //Add metric to list
                        metricList.add(metric);
                    }
                }
                else{
                    ExUnoLogger.debug("Cannot create metric " + exUnoKey + " for " + type + " because of empty value.");
                }
            }
            else{
                ExUnoLogger.debug(label + " JSON did not contain key " + metricType);
            }
        }

        // Every non-group resource gets the group id as a key metric. The group itself is built
        // with a null groupId and gets none.
        if( groupId != null ) {
            ExUnoMetric groupMetric = new ExUnoMetric("group_id", "Group ID", groupId, ExUnoMetricClass.KEY);
            groupMetric.addTag("Configuration");
            metricList.add(groupMetric);
        }

        //Make resource object and add it to list
        ExUnoResource resource = new ExUnoResource(type, label, name, metricList);
        // Every resource is registered here. Resources without an id share the null key.
        resourceLookUp.put(id, resource);
        return resource;
    }

    /**
     * Gets metric data from sublevel of map instead
     * @param data of map
     * @param metricType map key
     * @param resourceType type of resource
     * @param subMapKey sublevel key
     * @return metric data as string unformatted
     */
    private String getMetricDataFromSubMap(Map data, String metricType, String resourceType, String subMapKey ){

        //Get the data from the sub map if the level exists
        if(data.containsKey(subMapKey)){

            try {
                //Map of the sub level data
                Map subMap = (Map)data.get(subMapKey);

                //Try to retrieve the metric value from the sub map
                return getMetricData(subMap, metricType, resourceType);
            }
            catch (Exception e){
                // A sub-key value that is not a map throws ClassCastException above, and that case
                // is treated as a missing value.
                ExUnoLogger.debug("Failed to get " + metricType + " from " + subMapKey + ".");
            }
        }
        return null;
    }

    /**
     * Gets metric data from map
     * @param data of map
     * @param metricType map key
     * @param resourceType type of resource
     * @return metric data as string unformated
     */
    private String getMetricData(Map data, String metricType, String resourceType){
        try{
            //If the key is in the data then return the value of that key
            if(data.containsKey(metricType)){

                // For volumes, online_snaps is a list of snapshots in the REST data. Its size
                // becomes the value, and a null list counts as "0".
                if(resourceType.equals("volume") && metricType.equals("online_snaps")){
                    if(data.get(metricType) == null) {
                        return "0";
                    }

                    //handle the volume online snaps metric specially by counting the listed snapshots
                    ArrayList<Map> onlineSnapsList = (ArrayList<Map>)data.get(metricType);
                    String numSnapsString = String.valueOf(onlineSnapsList.size());
                    return prettyPrint(numSnapsString, metricType);
                }

                //If the metric data is null don't create the metric
                if(data.get(metricType) == null){
                    return null;
                }
                return prettyPrint(data.get(metricType).toString(), metricType);
            }
        }
        catch (Exception e){
            // Any failure while reading or formatting a value is logged and treated as missing, so
            // one bad field does not stop the resource.
            ExUnoLogger.error("Error getting metric data.", e);
        }
        return null;
    }

    /**
     * Create a metric out of the passed in data.
     * @param nimbleMetric a class representing relevant metric information
     * @param dataValue the value of the metric
     * @param exUnoKey the key that will be passed into ExUno
     * @return the created metric, or null if it cannot be created
     */
    private IMetric createNimbleMetric(RestMetric nimbleMetric, String dataValue, String exUnoKey){

        ExUnoLogger.debug("Creating metric <" + nimbleMetric.getLabel() + "> with value <" + dataValue + "> and key <" + exUnoKey + ">");

        String convertedValue;

        if(!nimbleMetric.hasConversion()){
            convertedValue = dataValue;
        }
        else{
            ExUnoLogger.debug("Key " + exUnoKey + " has conversion from " + nimbleMetric.getBaseUnit() + " to " + nimbleMetric.getConvertedUnit());
            convertedValue = convertBytesToUnit(dataValue, nimbleMetric.getBaseUnit(), nimbleMetric.getConvertedUnit());
        }

        //The data type is an integer but the value is a float, round it to a whole number
        if(nimbleMetric.getType().equals(ExUnoDataType.INTEGER)){
            try {
                long intValue = stringFloatToInt(convertedValue);
                ExUnoLogger.debug("Converted float value " + convertedValue + " to int " + intValue);
                convertedValue = String.valueOf(intValue);

            }catch (NumberFormatException nfe){
                ExUnoLogger.error("Unable to convert metric key: " + exUnoKey +"  from string value to int: " + convertedValue);
                // A value that cannot be rounded produces no metric at all.
                return null;
            }
        }

        //If the date needs to be converted
        if(Constants.DATES_TO_CONVERT.contains(exUnoKey)){

            //Convert date
            convertedValue = convertToHumanReadableTime(convertedValue);
        }

        //Check to see if the metric value is present
        if(dataValue != null && !dataValue.trim().equals("")){

            //Capitalize the boolean values by converting them to strings
            if(nimbleMetric.getType().equals(ExUnoDataType.BOOLEAN)){
                // Boolean strings are capitalized, so "true" becomes "True". Boolean.valueOf
                // ignores case, so the metric value is still true.
                convertedValue = prettyPrintStandard(convertedValue);
            }

            //Create class
            ExUnoMetricClass metricClass = (nimbleMetric.isKey()) ? ExUnoMetricClass.KEY : ExUnoMetricClass.METRIC;

            //Determine class and type, and create metric
            String typeLabel = nimbleMetric.getLabel();
            ExUnoMetric metric;
            switch (nimbleMetric.getType()){
                case INTEGER:
                    metric = new ExUnoMetric(exUnoKey, typeLabel, new BigInteger(convertedValue), metricClass);
                    break;
                case FLOAT:
                    metric = new ExUnoMetric(exUnoKey, typeLabel, new BigDecimal(convertedValue), metricClass);
                    break;
                case BOOLEAN:
                    metric = new ExUnoMetric(exUnoKey, typeLabel, Boolean.valueOf(convertedValue), metricClass);
                    break;
                case COUNTER:
                case ENUM:
                case DELIMITED_STRING:
                //Should never happen
                    throw new IllegalStateException("Unsupported data type");
                case STRING:
                    metric = new ExUnoMetric(exUnoKey, typeLabel, convertedValue, metricClass);
                    break;
                default:
                    metric = null;
                    break;
            }

            // Units and tags come from the definition, so every metric built from one definition
            // shares them.
            return metric.withUnits(nimbleMetric.getConvertedUnit()).withTags(nimbleMetric.getTags());


        }
        ExUnoLogger.debug("Cannot create metric " + exUnoKey +" due to null/empty value.");
        return null;
    }

    /**
     * Gets a rest client that can be used to make a http request to the REST API
     *
     * @param connectionInfo the connection info properties set by the user
     * @return RestClient object
     * @throws ExUnoException if passed in data is missing or cannot be handled
     */
    RestClient getClient(ConnectionInfo connectionInfo) throws ExUnoException
    {
        String host = connectionInfo.get("hostname");
        String userName = connectionInfo.get("username");
        String password = connectionInfo.get("password");
        // Port 5392 is used when rest_port is not set.
        int port = (connectionInfo.has("rest_port")) ? Integer.valueOf(connectionInfo.get("rest_port")) : 5392;

        try {
            return new RestClient(host, port, userName, password);
        }
        catch(Exception e){
            ExUnoLogger.error("Encountered Exception when attempting to create client");
            ExUnoLogger.debug(e.getLocalizedMessage(), e);
            // Any failure while building the client is rethrown as ExUnoException. The client in
            // collect is still null at that point, so the finally block skips close.
            throw new ExUnoException(e.getMessage());
        }
    }

    /**
     * Gets mapped data from the given client request
     *
     * @param client the client used to make the request
     * @param request the request string made to the api
     * @return ArrayList<Map> of data
     */
    private ArrayList<Map> getDataMapFromClientRequest(RestClient client, String request) {

        long startRow = 0;
        long totalrows = Integer.MAX_VALUE;
        ArrayList<Map> arrayData = new ArrayList<>();

        // totalrows starts at Integer.MAX_VALUE so the first request always runs. After each page
        // it holds the reported totalRows, and startRow moves to endRow + 1. For example, a page
        // ending at endRow 99 makes the next request ask for startRow=100.
        while(startRow <= totalrows) {

            String responseString = null;

            try {
                String paramString = "?startRow=" + startRow;
                responseString = client.makeRequest(request + paramString);
                ExUnoLogger.debug("Retrieved data from REST call " + request + paramString + " : " + responseString);
            } catch (IOException e) {
                ExUnoLogger.error("IOException during collection request " + request);
                ExUnoLogger.debug(e.getLocalizedMessage(), e);

            }

            //Return the data collected so far if the string response is empty
            if(responseString == null || responseString.isEmpty()){
                ExUnoLogger.debug("No response for REST call " + request);
                // An IOException also ends up here, because responseString stays null. The rows
                // gathered from earlier pages are returned rather than thrown away.
                return arrayData;
            }

            //Parse the response with gson and put it in a map
            Gson gson = new Gson();
            // Gson parses JSON numbers in a raw Map as doubles, which is why endRow, totalRows and
            // ids go through stringFloatToInt.
            Map responseJson = gson.fromJson(responseString, Map.class);

            if(responseJson.containsKey("data")){

                try{
                    //self informing json allows us to get endRow and totalRows on json
                    startRow = stringFloatToInt(responseJson.get("endRow").toString()) + 1;
                    totalrows = stringFloatToInt(responseJson.get("totalRows").toString());
                }
                catch (NumberFormatException nfe){
                    ExUnoLogger.error("Unable to convert rows to int: " + responseJson.get("endRow").toString() + " " + responseJson.get("totalRows").toString());
                    // Unlike the other exits, this one returns an empty list and drops the rows
                    // already gathered from earlier pages.
                    return new ArrayList<>();
                }

                // Rows from every page are appended, in request order, to one list.
                arrayData.addAll((ArrayList<Map>)responseJson.get("data"));
            }
            else{
                ExUnoLogger.warn("JSON did not contain data key as response to request " + request);
                return arrayData;
            }

        }

        ExUnoLogger.debug("Found " + totalrows + " row(s) in request: " + request);
        return arrayData;
    }

    /**
     * Process the relationships for the parsed data resources
     * 1. Group-Pool
     * 2. Group-Replication Partner
     * 3. Group-User
     * 4. Pool-Array
     * 5. Pool-Volume
     * 6. Volume Collection-Volume
     * 7. Volume-Performance Policy
     * 8. Folder-Volume
     * 9. Pool-Folder
     * 10. Volume Collection or Protection Template-Protection Schedule
     * @param collectionResult the collected result to look for relationships in
     */
    private void processRelationships(ExUnoCollectionResult collectionResult){

        //Group Relationships
        processGroupRelationships(collectionResult);

        //Array Relationships
        processArrayRelationships(collectionResult);

        //Volume Relationships
        processVolumeRelationships(collectionResult);

        //Folder Relationships
        processFolderRelationships(collectionResult);

        //Protection Schedule Relationships
        processProtectionScheduleRelationships(collectionResult);
    }

    /**
     * Make Group relationships
     * 1. Group-Pool
     * 2. Group-Replication Partner
     * 3. Group-User
     * @param collectionResult the collected result to look for relationships in
     */
    private void processGroupRelationships(ExUnoCollectionResult collectionResult){
        // All group relationships hang off the first group resource.
        IResource groupResource = collectionResult.getResourcesOfType("group").get(0);

        //Pool relationship
        List<IResource> pools = collectionResult.getResourcesOfType("pool");
        for(IResource pool : pools){
            collectionResult.addParentChildRelationship(groupResource, pool);
        }

        //Replication Partners relationship
        List<IResource> replications = collectionResult.getResourcesOfType("replication");
        for(IResource replication : replications){
            collectionResult.addParentChildRelationship(groupResource, replication);
        }

        //User relationship
        List<IResource> users = collectionResult.getResourcesOfType("user");
        for(IResource user : users){
            collectionResult.addParentChildRelationship(groupResource, user);
        }
    }

    /**
     * Make Array relationships
     * 1. Pool-Array
     * @param collectionResult the collected result to look for relationships in
     */
    private void processArrayRelationships(ExUnoCollectionResult collectionResult){

        //Get Arrays
        List<IResource> arrays = collectionResult.getResourcesOfType("array");

        //Iterate through arrays and create relationship with pool and array
        for(IResource array : arrays){

            //Check if the array has pool id metric or not
            if(array.hasMetric("pool_id")){

                //Get id metric
                IMetric poolID = array.getMetric("pool_id");

                //Find pool with matching id in lookup map
                IResource poolResource = resourceLookUp.get(poolID.getStringValue());
                // A pool_id with no matching pool leaves the array without a parent.
                if(poolResource != null){
                    collectionResult.addParentChildRelationship(poolResource, array);
                }
                else{
                    ExUnoLogger.debug("No pool found for array " + array.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)array).removeMetric("pool_id");
            }
        }
    }

    /**
     * Make Volume relationships
     * 1. Pool-Volume
     * 2. Volume Collection-Volume
     * 3. Volume-Performance Policy
     * 4. Folder-Volume
     * @param collectionResult the collected result to look for relationships in
     */
    private void processVolumeRelationships(ExUnoCollectionResult collectionResult){

        //Get volumes
        List<IResource> volumes = collectionResult.getResourcesOfType("volume");

        //Iterate through volumes and create relationships
        for(IResource volume : volumes){

            //Remove pool_id metric and create pool-volume relationship
            if(volume.hasMetric("pool_id")){

                //Get id metric
                IMetric poolID = volume.getMetric("pool_id");

                //Find pool with matching id in lookup map
                IResource poolResource = resourceLookUp.get(poolID.getStringValue());
                if(poolResource != null){
                    collectionResult.addParentChildRelationship(poolResource, volume);
                }
                else{
                    ExUnoLogger.debug("No pool found for volume " + volume.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)volume).removeMetric("pool_id");
            }

            //Remove volcoll_id metric and create parent volume collection-volume relationship
            if(volume.hasMetric("volcoll_id")){

                //Get id metric
                IMetric volumeCollectionID = volume.getMetric("volcoll_id");

                //Find volume collection with matching id in lookup map
                IResource volumeCollection = resourceLookUp.get(volumeCollectionID.getStringValue());
                if(volumeCollection != null){
                    collectionResult.addParentChildRelationship(volumeCollection, volume);
                }
                else{
                    ExUnoLogger.debug("No volume collection found for volume " + volume.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)volume).removeMetric("volcoll_id");
            }

            //Remove perfpolicy_id metric and create parent volume-performance policy relationship
            if(volume.hasMetric("perfpolicy_id")){

                //Get id metric
                IMetric performancePolicyID = volume.getMetric("perfpolicy_id");

                //Find performance policy with matching id in lookup map
                IResource performancePolicy = resourceLookUp.get(performancePolicyID.getStringValue());
                if(performancePolicy != null){
                    // The direction is reversed here: the volume is the parent and the performance
                    // policy is the child.
                    collectionResult.addParentChildRelationship(volume, performancePolicy);
                }
                else{
                    ExUnoLogger.debug("No performance policy found for volume " + volume.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)volume).removeMetric("perfpolicy_id");
            }

            //Remove folder_id metric and create parent folder-volume relationship
            if(volume.hasMetric("folder_id")){

                //Get id metric
                IMetric folderID = volume.getMetric("folder_id");

                //Find folder with matching id in lookup map
                IResource folder = resourceLookUp.get(folderID.getStringValue());
                if(folder != null){
                    collectionResult.addParentChildRelationship(folder, volume);
                }
                else{
                    ExUnoLogger.debug("No folders found for volume " + volume.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)volume).removeMetric("folder_id");
            }
        }
    }

    /**
     * Make Protection Schedule relationships
     * 1. Volume Collection or Protection Template-Protection Schedule
     *
     * @param collectionResult the collected result to look for relationships in
     */
    @SuppressWarnings("Duplicates")
    private void processProtectionScheduleRelationships(ExUnoCollectionResult collectionResult){

        //Get protection schedules
        List<IResource> protectionSchedules = collectionResult.getResourcesOfType("protection_schedule");

        //Iterate through protection schedules and create relationships
        for(IResource protectionSchedule : protectionSchedules){

            //Remove volcoll_or_prottmpl_id metric and create parent-protection schedule relationship
            if(protectionSchedule.hasMetric("volcoll_or_prottmpl_id")){

                //Get id metric
                IMetric parentID = protectionSchedule.getMetric("volcoll_or_prottmpl_id");

                //Find parent with matching id in lookup map
                IResource parent = resourceLookUp.get(parentID.getStringValue());
                // The id can name either a volume collection or a protection template; whichever
                // resource resourceLookUp holds under it becomes the parent.
                if(parent != null){
                    collectionResult.addParentChildRelationship(parent, protectionSchedule);
                }
                else{
                    ExUnoLogger.debug("No attached object found for protection schedule " + protectionSchedule.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)protectionSchedule).removeMetric("volcoll_or_prottmpl_id");
            }
        }
    }

    /**
     * Make Folder Relationships
     * 1. Pool-Folder
     *
     * @param collectionResult the collected result to look for relationships in
     */
    @SuppressWarnings("Duplicates")
    private void processFolderRelationships(ExUnoCollectionResult collectionResult){

        //Get folders
        List<IResource> folders = collectionResult.getResourcesOfType("folder");

        //Iterate through folders and create relationships
        for(IResource folder : folders){

            //Remove pool_id metric and create parent pool-folder relationship
            if(folder.hasMetric("pool_id")){

                //Get id metric
                IMetric poolID = folder.getMetric("pool_id");

                //Find pool with matching id in lookup map
                IResource pool = resourceLookUp.get(poolID.getStringValue());
                if(pool != null){
                    collectionResult.addParentChildRelationship(pool, folder);
                }
                else{
                    ExUnoLogger.debug("No pools found for folder " + folder.getName());
                }
                //We don't need the ID any more
                ((ExUnoResource)folder).removeMetric("pool_id");
            }
        }
    }

    /**
     * Convert value to another unit of bytes
     * @param value the value being converted
     * @param baseUnit the unit of value
     * @param convertedUnit the unit being converted to
     * @return converted amount or null if cannot be converted
     */
    private String convertBytesToUnit(String value, ExUnoUnit baseUnit, ExUnoUnit convertedUnit){

        // Null and whitespace-only input returns null instead of failing to parse.
        if(value == null || value.replaceAll("\\s+", "").equals("")){
            ExUnoLogger.warn("Cannot convert a null or empty value");
            return null;
        }

        double toConvert = Double.parseDouble(value);


        if(Constants.BASE_UNIT_TO_CONVERSION_MAP.containsKey(baseUnit)){
            HashMap<ExUnoUnit, Double> conversionMap = Constants.BASE_UNIT_TO_CONVERSION_MAP.get(baseUnit);

            if(conversionMap.containsKey(convertedUnit)){
                double conversionFactor = conversionMap.get(convertedUnit);
                // The value is divided by the factor for the target unit. For example, 2048 with a
                // factor of 1024 gives 2.0.
                double result = toConvert / conversionFactor;
                ExUnoLogger.debug("Converted " + value + " " + baseUnit.toString() + " to " + result + " " + convertedUnit.toString());
                return String.valueOf(result);
            }
            else{
                ExUnoLogger.error("Could not find converted unit " + convertedUnit + " in " + baseUnit + " conversion map. Discarding metric.");
            }
        }
        else{
            ExUnoLogger.error("Could not find " + baseUnit + " in conversion map. Discarding metric.");
        }
        // A missing base unit or target unit yields null.
        return null;
    }

    /**
     * Converts a string float into a whole number.
     *
     * @param value - the value to convert.
     * @return the value as a long.
     * @throws NumberFormatException - if the string is not in a number format.
     */
    private long stringFloatToInt(String value) throws NumberFormatException {
        // A double keeps every digit of the whole numbers that Gson parses, where a float would
        // keep only 24 bits of them.
        double floatValue = Double.parseDouble(value);

        // Math.round on a double rounds halves upward. For example, "2.5" gives 3, "-2.5" gives -2
        // and "12.4" gives 12.
        return Math.round(floatValue);
    }

    /**
     * Converts a seconds timestamp into a readable date string
     * @param value timestamp as string
     * @return human readable date
     */
    private String convertToHumanReadableTime(String value){
        // The value is in seconds and is rendered with Date.toString, which uses the JVM's default
        // time zone.
        Date date = new Date(convertToLongTimestamp(value));
        return date.toString();
    }

    /**
     * Converts timestamp from seconds to milliseconds
     * @param value seconds timestamp as a string
     * @return converted long value timestamp in milliseconds
     */
    private long convertToLongTimestamp(String value){
        //Timestamp is in seconds remove the decimal behind the number
        double rawValue = Double.parseDouble(value);
        // The cast binds before the multiplication, so fractional seconds are dropped first. For
        // example, "1500000000.9" becomes 1500000000 and then 1500000000000 milliseconds.
        return (long)rawValue * 1000;
    }

    private String prettyPrint(String value, String metricType){

        // A metric type with no entry, or with an unrecognized method name, is returned unchanged.
        if(Constants.PRETTY_PRINT_METHOD.containsKey(metricType)){
            if(Constants.PRETTY_PRINT_METHOD.get(metricType).equals("standard")){
                return prettyPrintStandard(value);
            }
            else if(Constants.PRETTY_PRINT_METHOD.get(metricType).equals("commas")){
                return prettyPrintCommas(value);
            }
            else if(Constants.PRETTY_PRINT_METHOD.get(metricType).equals("agent_type")){
                return prettyPrintAgentType(value);
            }
            else if(Constants.PRETTY_PRINT_METHOD.get(metricType).equals("encryptionCypher")){
                return prettyPrintEncryptionCypher(value);
            }
        }
        return value;
    }

    private String prettyPrintStandard(String value){

        //Return with capital first letter if nothing else to format
        if(!value.contains("_")){
            // A value without underscores only has its first letter capitalized, so "online"
            // becomes "Online".
            return Character.toUpperCase(value.charAt(0)) + value.substring(1);
        }

        //Split up words
        String[] words = value.split("_");

        //Capitalize words
        for(int i = 0; i < words.length; i++){
            words[i] = Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
        }

        //Rebuild sentence
        String result = "";
        for(String word : words){
            // The separator goes before every word except the first.
            if(result != ""){
                result += " ";
            }
            result += word;
        }
        return result;
    }

    private String prettyPrintCommas(String value){

        //Simply return standard print value
        if(!value.contains(",")){
            // Without commas, the value is formatted as underscore-separated words instead.
            return prettyPrintStandard(value);
        }

        //Split up words
        String[] words = value.split(",");

        //Capitalize words
        for(int i = 0; i < words.length; i++){
            // For example, "a,b" becomes "A, B".
            words[i] = Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
        }

        //Rebuild sentence
        String result = "";
        for(String word : words){
            if(result != ""){
                result += ", ";
            }
            result += word;
        }
        return result;
    }

    private String prettyPrintAgentType(String value){

        //If smis then return SMI-S
        if(value.equals("smis")){
            return "SMI-S";
        }

        //If none then return None
        if(value.equals("none")){
            return "None";
        }

        if(value.equals("all")){
            return "All";
        }

        if(value.equals("vvol")){
            return "VVOL";
        }

        // Unknown agent types are passed through unchanged.
        ExUnoLogger.debug("Could not find matching pretty print value for " + value);

        return value;
    }

    private String prettyPrintEncryptionCypher(String value){

        if(value.equals("none")){
            return "None";
        }

        if(value.equals("aes_256_xts")){
            return "XTS-AES 256";
        }

        ExUnoLogger.debug("Could not find matching pretty print value for " + value);

        return value;
    }

}
