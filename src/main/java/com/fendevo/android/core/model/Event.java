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

	public void updateEvent(Integer objectId, Date modifiedDate, Date createdDate, Integer userId, Integer menuId, Date publishDate, Integer readCount, Integer status, Boolean push, String title, String content, Boolean isFeedbackReadEnabled, Boolean isFeedbackWriteEnabled, Boolean isFeedbackVoteEnabled, Integer socialCount, Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead, List<Integer> categories, String thumbnailHash, Date date) {
		// Update parent
		super.updateItem(objectId, modifiedDate, createdDate, userId, menuId, publishDate, readCount, status, push, title, content, isFeedbackReadEnabled, isFeedbackWriteEnabled, isFeedbackVoteEnabled, socialCount, flagsModified, flagOpened, flagMarkedAsRead, categories, thumbnailHash);

		// Set values
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
