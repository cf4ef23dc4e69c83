/*
 * Stores one attachment of a media item: the item and menu it belongs to, its MIME type, its link
 * URI and a type number. It extends ManagedObject directly rather than Base, so it carries neither
 * the Base fields nor Base.update. updateAttachment sets all five fields in one call.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;

public class MediaAttachment extends ManagedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mimeType         = null;
    private String linkUri          = null;
    private Integer attachmentType  = null;

    private Integer itemId          = null;
    private Integer menuId          = null;

    /**
     * Registers no parent properties. linkUri is the only field built with the longer
     * buildProperty form, and a new field needs its own line here with the exact field name.
     */
    public static void registerProperties(EntityDescription description) {
        description.registerProperty(EntityProperty.buildProperty("linkUri", String.class, null, null, 1));
        description.registerProperty(EntityProperty.buildProperty("itemId", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("mimeType", String.class));
        description.registerProperty(EntityProperty.buildProperty("attachmentType", Integer.class));
    }

    public void updateAttachment(
        Integer itemId,
        Integer menuId,
        String mimeType,
        String linkUri,
        Integer attachmentType
    ) {
        // Every field is overwritten, so passing null clears it.
        this.itemId = itemId;
        this.menuId = menuId;
        this.mimeType = mimeType;
        this.linkUri = linkUri;
        this.attachmentType = attachmentType;
    }

    public Integer getItemId() {
        return itemId;
    }
    public Integer getMenuId() {
        return menuId;
    }
    public String getMimeType() {
        return mimeType;
    }
    public String getLinkUri() {
        return linkUri;
    }
    public Integer getAttachmentType() {
        return attachmentType;
    }
}
