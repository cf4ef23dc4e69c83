package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;

/**
 * A definition of a field with key, display name, options, type and weight.
 */
public class ExtrasDefinition extends Base {
	private static final long serialVersionUID = 7222489960454984028L;

	/** Privates */
	private String key = null;
	private String displayName = null;
	private String options = null;
	private String type = null;
	private Integer weight = null;

	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		Base.registerProperties(entDesc);
		entDesc.registerProperty(EntityProperty.buildProperty("key", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("displayName", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("options", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("type", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
	}

	public String getKey() {
		return key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getOptions() {
		return options;
	}

	public String getType() {
		return type;
	}

	public Integer getWeight() {
		return weight;
	}

	/**
	 * Replaces all definition fields, including the base id and dates; nulls clear them.
	 */
	public void updateDefinition(Integer objectId, Date modifiedDate, Date createdDate, String key, String displayName, String options, String type, Integer weight) {
		// Update the parent
		super.update(objectId, modifiedDate, createdDate);
		
		// Save our specific properties
		this.key = key;
		this.displayName = displayName;
		this.options = options;
		this.type = type;
		this.weight = weight;
	}

	/**
	 * Definition types
	 * <pre>
	 *     string
	 *     bool
	 *     text
	 *     header
	 *     url
	 *     phone
	 *     email
	 *     ===
	 *     lat_long
	 * </pre>
	 */
	public static class Types {
		public static final String STRING = "string";
		public static final String BOOL = "bool";
		public static final String TEXT = "text";
		public static final String HEADER = "header";
		public static final String URL = "url";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String LOCATION = "lat_long";
		public static final String UNKNOWN = "type_unknown";

		// Restrict Instantiation
		private Types() {}
	}
}
