/*
 * Holds one content entry of a menu as a storable entity: its publish data, per-user flags,
 * feedback switches, text and categories. registerProperties adds the field names to an
 * EntityDescription after the Base ones, so each name must match a field here; attachments is not
 * in that list. updateItem overwrites every registered field in one call. updateFlags and
 * updateSocialCount change only their own fields. Categories are kept as one comma-joined string,
 * and each getCategories call turns it back into a fresh integer list.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Item extends Base implements Serializable {

    private static final long serialVersionUID = 6622149827415485819L;

    private Integer userId = null;      // nullable
    private Integer menuId = null;
    private Date publishDate = null;
    private Integer status = null;
    private Integer readCount = null;
    private Boolean push = null;

    private Date flagsModified = null;
    private Boolean flagOpened = false;
    private Boolean flagMarkedAsRead = false;

    private Boolean feedbackReadEnabled = false;
    private Boolean feedbackWriteEnabled = false;
    private Boolean feedbackVoteEnabled = false;

    private Integer socialCount = null;

    private String title = null;
    private String content = null;
    private String thumbnailHash = null;

    /**
     * Example: categories [3, 17] are stored as "3,17". The field is null until updateItem first
     * runs, and getCategories then returns an empty list.
     */
    private String categories = null;  // comma-separated string of category-ints. NULLABLE.

    /**
     * Not among the registered properties below, so only setAttachments fills it; it stays null
     * until then.
     */
    private List<Attachment> attachments = null;

    /**
     * Calls Base.registerProperties first so the inherited fields are described too. A field added
     * to this class needs a matching line here, with the exact field name, to be part of the
     * entity description.
     */
    public static void registerProperties(EntityDescription ed) {
        Base.registerProperties(ed);
        ed.registerProperty(EntityProperty.buildProperty("userId", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("publishDate", Date.class));
        ed.registerProperty(EntityProperty.buildProperty("status", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("readCount", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("push", Boolean.class));

        ed.registerProperty(EntityProperty.buildProperty("flagsModified", Date.class));
        ed.registerProperty(EntityProperty.buildProperty("flagOpened", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("flagMarkedAsRead", Boolean.class));

        ed.registerProperty(EntityProperty.buildProperty("feedbackReadEnabled", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("feedbackWriteEnabled", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("feedbackVoteEnabled", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("socialCount", Integer.class));

        ed.registerProperty(EntityProperty.buildProperty("title", String.class));
        ed.registerProperty(EntityProperty.buildProperty("content", String.class));
        ed.registerProperty(EntityProperty.buildProperty("thumbnailHash", String.class));

        ed.registerProperty(EntityProperty.buildProperty("categories", String.class));
    }

    public void updateItem(
        Integer objectId,
        Date createdAt,
        Date modifiedAt,
        Integer userId,
        Integer menuId,
        Date publishDate,
        Integer readCount,
        Integer status,
        Boolean push,

        String title,
        String content,

        Boolean isFeedbackReadEnabled,
        Boolean isFeedbackWriteEnabled,
        Boolean isFeedbackVoteEnabled,

        Integer socialCount,

        Date flagsModified,
        Boolean flagOpened,
        Boolean flagMarkedAsRead,

        List<Integer> categories,
        String thumbnailHash
    ) {
        // Sets the Base identity and timestamps first, then writes the three flag fields through
        // updateFlags, the same way a standalone flag update does.
        super.update(objectId, createdAt, modifiedAt);

        updateFlags(flagsModified, flagOpened, flagMarkedAsRead);

        this.userId = userId;
        this.menuId = menuId;
        this.publishDate = publishDate;
        // Joins the list with commas, e.g. [3, 17] becomes "3,17" and an empty list becomes an
        // empty string, which getCategories later decodes back to an empty list.
        this.categories = TextUtils.join(",", categories);
        this.status = status;
        this.readCount = readCount;
        this.push = push;
        this.thumbnailHash = thumbnailHash;

        this.feedbackReadEnabled = isFeedbackReadEnabled;
        this.feedbackWriteEnabled = isFeedbackWriteEnabled;
        this.feedbackVoteEnabled = isFeedbackVoteEnabled;
        this.socialCount = socialCount;

        this.title = title;
        this.content = content;
    }

    /**
     * Replaces all three flag fields together, nulls included, so a caller must pass the current
     * values of any flags it does not mean to change.
     */
    public void updateFlags(Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead) {
        this.flagsModified = flagsModified;
        this.flagOpened = flagOpened;
        this.flagMarkedAsRead = flagMarkedAsRead;
    }

    public void updateSocialCount(Integer socialCount) {
        this.socialCount = socialCount;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Splits on commas, trims each part and keeps only the parts that parse as ints, e.g. "3,
     * x,17" gives [3, 17]; an empty string gives an empty list.
     */
    private List<Integer> decodeCategoriesArray(String categories) {
        final List<Integer> cats = new ArrayList<>();
        for (final String catId : TextUtils.split(categories, ",")) {
            try {
                cats.add(Integer.parseInt(catId.trim()));
            } catch (NumberFormatException e) {
                // skip entries that are not numbers
            }
        }
        return cats;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is; a null id or menuId
        // prints as "null".
        return String.format(Locale.US, "[id:%d menuId:%d]:%s", this.getObjectId(), menuId, title);
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    /**
     * Builds a new list on each call from the stored string, so editing the returned list does not
     * change the item; a null string yields an empty list rather than null.
     */
    public List<Integer> getCategories() {
        if (this.categories == null) {
            return new ArrayList<>();
        }
        return decodeCategoriesArray(this.categories);
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getReadCount() {
        return readCount;
    }

    /**
     * Returns the stored Boolean as is, so it is null until updateItem supplies a value.
     */
    public Boolean wasPush() {
        return push;
    }

    public String getThumbnailHash() {
        return thumbnailHash;
    }

    public Integer getSocialCount() {
        return socialCount;
    }

    public Boolean isFeedbackVoteEnabled() {
        return feedbackVoteEnabled;
    }

    public Boolean isFeedbackReadEnabled() {
        return feedbackReadEnabled;
    }

    public Boolean isFeedbackWriteEnabled() {
        return feedbackWriteEnabled;
    }

    /**
     * Null until setAttachments is called; the held list object itself is returned.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public Date getFlagsModified() {
        return flagsModified;
    }

    public Boolean getFlagMarkedAsRead() {
        return flagMarkedAsRead;
    }

    public Boolean getFlagOpened() {
        return flagOpened;
    }
}
