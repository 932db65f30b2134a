package com.garterel.snmpcore.definition;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Class to represent a system definition made of Models
 * <p>
 * This defines the collection of Models, keyed by type, that can be looked up directly
 * or by matching a model identifier and description against each Model's regexes.
 * 
 */
public class SnmpSystem {
	/**
	 * Collection of Models that be may be able to be used to collect metrics on a Resource
	 */
	private HashMap<String, SnmpModel> models;

	/**
	 * Constructor for instantiating a System on defined collection of Models 
	 * @param models Collection of Models that be may be able to be used to collect metrics on a Resource
	 */
	public SnmpSystem(Collection<SnmpModel> models) {
		ExUnoLogger.debug("Instantiating SnmpSystem");
		// An empty collection is rejected as well as null, so a constructed system always holds at
		// least one model.
		if (models == null || models.size() == 0) {
			throw new IllegalArgumentException("SnmpSystem constructor requires at least one model.");
		}
		this.models = new HashMap<String, SnmpModel>();
		for(SnmpModel model : models) {
			// Models sharing a type collapse into the last one supplied. Each type is read only
			// here, so a later setType call does not move a model within this map.
			this.models.put(model.getType(), model);
		}
	}

	/**
	 * Validates the existance of a Model given a model identifier
	 * @param modelId Unique identifier associated with this system model
	 * @return boolean of whether a matching Model given the model's given identifier checks out
	 */
	public boolean hasModel(String modelId) {
		return this.models.get(modelId) != null;
	}

	/**
	 * Retrieves a Model that matches the input model identifier
	 * @param modelId Unique identifier associated with this system model
	 * @return matching model, if any
	 * @throws ExUnoException if no model has the given identifier
	 */
	public SnmpModel getModel(String modelId) throws ExUnoException {
		ExUnoLogger.debug("Getting model with ID: " + modelId);
		if (!hasModel(modelId)) {
			throw new ExUnoException("Could not find model: " + modelId);
		}
		return this.models.get(modelId);
	}

	/**
	 * @return Set of keys used internally in the HashMap representing the Models contained within
	 */
	public Set<String> getModelIds() {
		// This is a live key view, so removing an id from it removes that model from the system.
		return this.models.keySet();
	}

	/**	 
	 * Retrieves the first Model whose regexes match the input model identifier and description
	 * @param modelIdRegex Model identifier to match against each Model's type regex
	 * @param modelDescRegex Model description to match against each Model's description regex
	 * @return matching model, if any
	 * @throws ExUnoException if no model matches
	 */
	public SnmpModel findModelByRegex(String modelIdRegex, String modelDescRegex) throws ExUnoException {
		ExUnoLogger.debug("Attempting to find model by model id: " + modelIdRegex);
		// HashMap iteration order is unspecified. When several models match, which one is returned
		// does not follow the order they were supplied in.
		for(SnmpModel model : this.models.values()) {
			// The arguments are the text tested against each model's regexes; they are not
			// patterns themselves.
			if (model.isMatch(modelIdRegex, modelDescRegex)) {
				return model;
			}
		}
		throw new ExUnoException("Could not find Model that matches '" + modelIdRegex + "'");
	}

	/**
	 * String representing this Systems properties
	 * @return String of Models of this system
	 */
	@Override
	public String toString() {
		ExUnoLogger.trace("Stringifying SnmpSystem");
		String resultString = "---------------------------\n-- SnmpSystem Definition --\n---------------------------";
		if (this.models.size() > 0) {
			resultString += modelsToString();
		}
		return resultString;
	}	

	/**
	 * String representing this Systems model collection
	 * @return String of Models of this system
	 */
	private String modelsToString() {
		String resourceString = "";
		for(SnmpModel model : this.models.values()) {
			resourceString += "\n\n" + "\n" + model.toString(4);
		}
		return resourceString;
	}
}
