package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;

public class ContactDefinition extends ExtrasDefinition {
	private static final long serialVersionUID = 8185374099416388509L;

	/** Privates */
	private Integer permissions = null;

	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		ExtrasDefinition.registerProperties(entDesc);
		entDesc.registerProperty(EntityProperty.buildProperty("permissions", Integer.class));
	}

	public Integer getPermissions() {
		return permissions;
	}

	// Bit 1 of the permissions marks read access
	public boolean isReadable() {
		// Example: permissions 3 is readable and writable, 2 only writable; null means neither.
		return null != permissions && 1 == (permissions & 1); 
	}

	// Bit 2 of the permissions marks write access
	public boolean isWritable() {
		return null != permissions && 2 == (permissions & 2); 
	}

	public void updateDefinition(Integer objectId, Date modifiedDate, Date createdDate, String key, String displayName, String options, String type, Integer weight, Integer permissions) {
		super.updateDefinition(objectId, modifiedDate, createdDate, key, displayName, options, type, weight);
		this.permissions = permissions;
	}
}
