package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A contact stored with extras, adding alias, username and profile-picture hash.
 */
public class Contact extends Extras implements Serializable {
	private static final long serialVersionUID = 2668295238288827433L;

	/** Properties */
	private String alias = null;
	private String username = null;
	private String profilePictureHash = null;

	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		Extras.registerProperties(entDesc);
		entDesc.registerProperty(EntityProperty.buildProperty("alias", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("username", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("profilePictureHash", String.class));
	}

	public String getAlias() {
		return alias;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * An empty or null alias falls back to the username, which may itself be null.
	 */
	public String getAliasOrUsername() {
		return TextUtils.isEmpty(alias) ? username : alias;
	}
	
	public String getProfilePictureHash() {
		return profilePictureHash;
	}

	@Override
	public String valueForKey(String key) {
		// Named keys are matched ignoring case and checked before the extras map, so an extras
		// entry with one of these names is shadowed.
		if ("aliasOrUsername".equalsIgnoreCase(key)) {
			return getAliasOrUsername();
		} else if ("alias".equalsIgnoreCase(key)) {
			return getAlias();
		} else if ("username".equalsIgnoreCase(key)) {
			return getUsername();
		}
		return super.valueForKey(key);
	}

	/**
	 * Replaces all contact and extras fields; the extras map is serialized to JSON by the parent.
	 */
	public void updateModel(Integer objectId, Date modifiedDate, Date createdDate, Integer menuId, Date deletedDate, Map<String, String> mappedExtras, String alias, String username, String profilePictureHash) {
		super.updateModel(objectId, modifiedDate, createdDate, menuId, deletedDate, mappedExtras);

		// Save specific partial properties
		this.alias = alias;
		this.username = username;
		this.profilePictureHash = profilePictureHash;
	}

	@Override
	public String toString() {
		// Only id, menu id and alias are printed; a null alias shows as "null".
		return String.format(Locale.US, "Contact[id:%d menuId:%d]:%s", getObjectId(), getMenuId(), getAlias());
	}
}
