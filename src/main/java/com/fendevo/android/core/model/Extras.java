package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores extras as a JSON string and parses them lazily into a map on first use.
 */
public class Extras extends Base implements Serializable {
	public static final String TAG = "ExtrasModel";
	private static final long serialVersionUID = 8917002813498884916L;

	/** Extras */
	private static TypeReference<Map<String, String>> sExtrasTypeReference = new TypeReference<Map<String, String>>() {};
	/**
	 * Keys with this prefix are looked up with the prefix removed.
	 */
	protected static String EXTRAS = "extras.";

	/** Privates */
	private Integer menuId = null;
	private Date deletedDate = null;
	private String extras = null;
	private Map<String, String> extrasMapped = null;
	
	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		Base.registerProperties(entDesc);
		entDesc.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
		entDesc.registerProperty(EntityProperty.buildProperty("deletedDate", Date.class));
		entDesc.registerProperty(EntityProperty.buildProperty("extras", String.class));
	}
	
	/**
	 * @return The menu id of the extras
	 */
	public Integer getMenuId() {
		return menuId;
	}
	
	public Date getDeletedDate() {
		return deletedDate;
	}
	
	public boolean isDeleted() {
		return null != deletedDate;
	}
	
	/**
	 * @param key The extras key, optionally prefixed with "extras."
	 * @return The value stored for the key, or null
	 */
	public String valueForKey(String key) {
		// Empty or null keys return null without parsing extras.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		// Example: "extras.color" and "color" both look up "color".
		return true == key.startsWith(EXTRAS)
				? getExtrasMap().get(key.substring(EXTRAS.length()))
				: getExtrasMap().get(key);
	}

	/**
	 * @return The mapped extras object
	 */
	public Map<String, String> getExtrasMap() {
		// The parsed map is cached; it is cleared when updateModel replaces the JSON string,
		// so the next call parses the new value.
		if (null == extrasMapped) {
			// Deserialize if we have a map
			try {
				// A null or malformed string ends in the catch, and an empty map is cached so
				// later calls don't retry parsing.
				extrasMapped = JsonParseUtils.getSharedObjectMapper().readValue(extras, sExtrasTypeReference);
			} catch(Exception e) {
				DLog.e(TAG, getClass().getSimpleName() + ".getExtrasMap()", e);
				// Sanity
				extrasMapped = new HashMap<String, String>(0);
			}
		}
		return extrasMapped;
	}

	public void updateModel(Integer objectId, Date modifiedDate, Date createdDate, Integer menuId, Date deletedDate, Map<String, String> mappedExtras) {
		// Save the base properties
		super.update(objectId, modifiedDate, createdDate);
		
		// Save our specific properties
		this.menuId = menuId;
		this.deletedDate = deletedDate;
		extrasMapped = null;
		// Attempt to serialize the map back to a string for persistence
		try {
			// On serialization failure the earlier string is kept, or "{}" when there was none, so
			// the stored value stays parseable JSON.
			extras = JsonParseUtils.getSharedObjectMapper().writeValueAsString(mappedExtras);
		} catch (Exception e) {
			// ignore exception, and see if we already have a persistable value coming in
			DLog.e(TAG, getClass().getSimpleName() + ".updateFromJson() exception serializing extras", e);
			if (true == TextUtils.isEmpty(extras)) {
				// This is as best as we can do :(
				extras = "{}";
			}
		}
	}
}
