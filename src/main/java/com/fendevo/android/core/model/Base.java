package com.fendevo.android.core.model;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents the base model class that corresponds to the base api class
 */
public class Base extends ManagedObject implements Serializable {
	/**
	 * Base for stored models whose identity is objectId.
	 */
	private static final long serialVersionUID = 7925206208592532378L;

	/** Properties */
	private Integer objectId = null;
	private Date modifiedDate = null;
	private Date createdDate = null;
	
	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		// Register objectId as the index
		entDesc.registerProperty(EntityProperty.buildProperty("objectId", Integer.class, null, null, 1));
		
		// Register remaining properties
		entDesc.registerProperty(EntityProperty.buildProperty("createdDate", Date.class));
		entDesc.registerProperty(EntityProperty.buildProperty("modifiedDate", Date.class));
	}

	/**
	 * Updates the model information
	 * 
	 * @param objectId The globally unique object id
	 * @param modifiedDate Last time the object was modified
	 * @param createdDate When was the object created
	 */
	public void update(final Integer objectId, final Date modifiedDate, final Date createdDate) {
		this.objectId = objectId;
		this.modifiedDate = modifiedDate;
		this.createdDate = createdDate;
	}

	/**
	 * @return The id of the entity
	 */
	public Integer getObjectId() {
		return objectId;
	}

	/**
	 * @return The date at which the entity was last modified
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * @return The date at which the entity was created
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/** 
	 * Package-private setters
	 */
	void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	/**
	 * Two objects are equal when they have the same class and the same objectId; two objects with
	 * null ids of the same class are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Base base = (Base) o;

		return objectId != null ? objectId.equals(base.objectId) : base.objectId == null;

	}

	@Override
	public String toString() {
		// A null id is printed as "null" by %d.
		return String.format(Locale.US, "%s[id:%d]", getClass().getSimpleName(), getObjectId());
	}

	/**
	 * Returns the first element whose id equals objectId, or null for a null or empty list or no
	 * match; objectId itself must not be null.
	 */
	public static <T extends Base> T objectWithId(final List<T> list,  @NonNull final Integer objectId) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		for (int i = 0; i < list.size(); ++i) {
			if (true == objectId.equals(list.get(i).getObjectId())) {
				return list.get(i);
			}
		}
		return null;
	}
}
