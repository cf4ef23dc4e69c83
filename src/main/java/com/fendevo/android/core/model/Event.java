package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.List;

public class Event extends Item {
	private static final long serialVersionUID = 1333939880102831196L;

	/** Properties */
	private Date date = null;

	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		Item.registerProperties(entDesc);
		entDesc.registerProperty(EntityProperty.buildProperty("date", Date.class));
	}

	public void updateEvent(Integer objectId, Date modifiedDate, Date createdDate, Integer menuId, Integer contactId, Date deletedDate, Integer ownerId, Integer typeId, Boolean isArchived, String name, String description, Boolean isFeatured, Boolean isAllDay, Boolean isPublished, Integer attendeesCount, Date endDate, Boolean isAttending, Boolean isRsvp, List<Integer> directorIds, String location, Date date) {
		// Update parent
		super.updateItem(objectId, modifiedDate, createdDate, menuId, contactId, deletedDate, ownerId, typeId, isArchived, name, description, isFeatured, isAllDay, isPublished, attendeesCount, endDate, isAttending, isRsvp, directorIds, location);

		// Set values
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
