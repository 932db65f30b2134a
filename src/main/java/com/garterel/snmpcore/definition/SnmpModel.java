package com.garterel.snmpcore.definition;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;

/**
 * Class to represent a set of SNMPResources
 * <p>
 * This defines a collection of Resource Definitions along with other properties constraining a common Resource type.
 * There are some characteristics that are required so when instantiating a SnmpModel, be sure
 * all required fields are passed into the constructor. Right now, this is type, typeRegex, descRegex, primary Resource Definition,
 * primary resource identifier. Things like an optional Child Resource Collection are not required for instantiation.
 * IllegalArguments are thrown when required parameters are missing.
 *
 */
public class SnmpModel {
	/**
	 * Representative string to indicate that regex is not being provided
	 */
	static final String NO_DESC_REGEX = "NO_DESCRIPTION_REGEX_REQUIRED_FOR_MODEL";

	/**
	 * A unique ID representing this model defiition for checking against discoveed items
	 */
	private String type;

	/**
	 * A regex expression used to match a model identifier
	 */
	private String typeRegex;

	/**
	 * A regex that will correlate to a resource description
	 */
	private String descRegex;

	/**
	 * Defines the Resource type of this ModelDefinition
	 */
	private SnmpResource primaryResourceDefintion;

	/**
	 * Represents a metric definition used to identify this Model in the MIB
	 */
	private SnmpMetric primaryResourceIdentifier;

	/**
	 * List of all possible resources that be in a collection together.
	 */
	private ArrayList<SnmpResource> childResourceDefinitions;

	/**
	 * Constructor with all possible properties passed in
	 * @param type Unique ID representing this model for checking against discovered items
	 * @param typeRegex Regex used to identify this model by its identifier
	 * @param descRegex Regex used to identify this model by its description
	 * @param primary Defines the Resource type of this ModelDefinition
	 * @param primaryResourceIdentifier Metric definition used to identify this Model in the MIB
	 * @param children List of all possible child resources that be in a collection together.
	 */
	public SnmpModel(String type, String typeRegex, String descRegex, SnmpResource primary, SnmpMetric primaryResourceIdentifier, ArrayList<SnmpResource> children) {
		ExUnoLogger.debug("Initializing SnmpModel with type: " + type);
		// Everything except children must be non-null. A model that should not check descriptions
		// passes NO_DESC_REGEX instead of null.
		if (type == null || typeRegex == null || descRegex == null || primary == null || primaryResourceIdentifier == null) {
			throw new IllegalArgumentException("SnmpModel constructor must have type, typeRegex, primaryResource, and primaryResourceIdentifier.");
		}		
		this.type = type;
		this.typeRegex = typeRegex;
		this.descRegex = descRegex;
		this.primaryResourceDefintion = primary;					// Base type returned by MIB's that adhere to model
		this.primaryResourceIdentifier = primaryResourceIdentifier;	// How to identify the Resource from the MIB
		// A null children list becomes an empty list, so toString can call size() directly. A
		// non-null list is kept by reference.
		this.childResourceDefinitions = children == null ? new ArrayList<SnmpResource>() : children;
	}

	/**
	 * @return Unique ID representing this model for checking against discovered items
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @param type Unique ID representing this model for checking against discovered items
	 */
	public void setType(String type) {
		// SnmpSystem keys its map by type once, at construction. A model renamed here afterwards
		// stays under its old key there.
		this.type = type;
	}

	/**
	 * Checks if OID and description match the regex of this Model
	 * @param modelId Type of model that should correlate to this Model's typeRegex
	 * @param modelDesc A description that should correlate to this Model's descRegex
	 * @return boolean whether OID regex and description regex match Model's
	 */
	public boolean isMatch(String modelId, String modelDesc) {
		ExUnoLogger.debug("Checking whether model with type '" + modelId + "' is matched by '" + typeRegex + "'");

		// Determine if descRegex is needed for verification first
		if (descRegex.equals(NO_DESC_REGEX)) {
			// Wrapping in "(.*)" turns String.matches into a substring test. For example,
			// typeRegex "abc" matches modelId "xabcy". modelDesc is never read on this path and
			// may be null.
			return modelId.matches("(.*)"+typeRegex+"(.*)");
		} else {
			ExUnoLogger.debug("Checking whether model with type '" + modelDesc + "' is matched by '" + descRegex + "'");

			// Both patterns must match. Because && short-circuits, modelDesc is tested only when
			// the type already matched, and a null modelDesc throws only then.
			return modelId.matches("(.*)"+typeRegex+"(.*)") && modelDesc.matches("(.*)"+descRegex+"(.*)");
		}
	}

	/**
	 * @return Defines the Resource type of this ModelDefinition
	 */
	public SnmpResource getPrimaryResourceDefinition() {
		return primaryResourceDefintion;
	}

	/**
	 * @return Represents a metric definition used to identify this Model in the MIB
	 */
	public SnmpMetric getPrimaryResourceIdentifier() {
		return primaryResourceIdentifier;
	}

	/**
	 * @return List of all possoble child resources that be in a collection together.
	 */
	public ArrayList<SnmpResource> getChildResourceDefinitions() {
		// This returns the internal list, so changes made through it alter this model.
		return childResourceDefinitions;
	}

	/**
	 * @param spaces Number of spaces to indent when printed
	 * @return String representing this Model's properties
	 */
	public String toString(int spaces) {
		ExUnoLogger.trace("Stringifying Model");
		String indent = "";
		for(int i = 0; i < spaces; i++){
			indent += " ";
		}
		// The header line carries no indent; only the detail lines use it.
		String modelString = "  --- Model ---\n\n" + indent + "  Type:        " + type + "\n" + indent + "  Type Regex:  " + typeRegex + "\n" + indent + "  Desc Regex:  " + descRegex;
		// Add Primary Resource Identifier
		modelString += "\n\n" + indent + " --- Primary Resource Identifer --- \n\n" + primaryResourceIdentifier.toString(spaces + 4);
		// Add primary resource definition
		modelString += "\n\n" + indent + "  --- Primary Resource ---" + primaryResourceDefintion.toString(spaces + 4);
		// Add child resource definitions(s)
		if (childResourceDefinitions.size() > 0) {
			modelString += "\n\n" + indent + getChildResourceDefinitionsString(spaces);
		} else {
			modelString += "\n\n" + indent + "  --- Childless ---";
		}
		return modelString;
	}

	/**
	 * Default toString()
	 */
	@Override
	public String toString() {
		return toString(4);
	}

	/**
	 * Loops thorugh this Models children resource definitions and calls each's toString(spaces)
	 * @param spaces Number of spaces to indent when printed
	 * @return String containing this Definitions child Resources representation output
	 */
	private String getChildResourceDefinitionsString(int spaces) {
		String indent = "";
		for(int i = 0; i < spaces; i++){
			indent += " ";
		}
		String childString = "";
		for (SnmpResource resource: this.childResourceDefinitions) {				
			childString += "\n" + indent + "  --- Child Resource ---";
			childString += resource.toString(spaces + 4) + "\n";
		}		
		return childString;
	}
}
