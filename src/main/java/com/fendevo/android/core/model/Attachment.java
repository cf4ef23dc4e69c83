package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Represents a download-able Attachment
 */
public class Attachment extends BinaryFile implements Serializable {
	private static final long serialVersionUID = 1928078052995334996L;

	/** Extra properties */
	private Boolean offlineAvailable = null;
	private Integer itemId = null;

	/** Sorting comparators */
	public static Comparator<Attachment> FILENAME_COMPARATOR = (a1, a2) -> {
		String f1 = a1.getFilename();
		String f2 = a2.getFilename();
		if(f1 == null && f2 == null) {
			return 0;
		}
		else if(f1 != null && f2 != null) {
			return f1.compareToIgnoreCase(f2);
		}
		else {
			// Only one name is null here: a null f1 goes after f2, and a null f2 puts f1 first.
			return f1 == null
					? 1
					: -1;
		}
	};

	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		// The parent properties are registered first so attachments are stored with uri, hash,
		// mime type and file name as well.
		BinaryFile.registerProperties(entDesc);
		entDesc.registerProperty(EntityProperty.buildProperty("itemId", Integer.class));
		entDesc.registerProperty(EntityProperty.buildProperty("offlineAvailable", Boolean.class));
	}

	/**
	 * Replaces all fields, including the parent's; null arguments clear the stored values.
	 */
	public void update(String uri, String hash, String mimeType, String filename, Boolean offlineAvailable, Integer itemId) {
		// Update the parent
		super.update(uri, hash, mimeType, filename);
		
		// Update our fields
		this.offlineAvailable = offlineAvailable;
		this.itemId = itemId;
	}
	
	/**
	 * @return True if the file is available offline
	 */
	public Boolean isOfflineAvailable() {
		// May be null when the value was never set, so callers must not unbox it blindly.
		return offlineAvailable;
	}

	/**
	 * @return The itemId associated with the attachment
	 */
	public Integer getItemId() {
		return itemId;
	}
}
