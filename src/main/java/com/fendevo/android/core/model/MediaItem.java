/*
 * Holds one user-posted media entry of a menu as a storable entity, with its message, author and
 * like state. updateItem sets every registered field after the Base update. attachments and
 * gapAfterItem are not registered and are set separately through their setters. Like state can be
 * overwritten with syncLikes or flipped in place with toggleLikeLocally; both methods change
 * didLike and likeCount together.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MediaItem extends Base implements Serializable {

    private static final long serialVersionUID = 2703215436431941501L;

    private Integer menuId = null;

    private String message = null;
    private Integer likeCount = null;
    private Boolean didLike = null;

    private Integer userId = null;
    private String userName = null;
    private String userAlias = null;

    private Boolean currentUser = false;
    /**
     * Not registered below, so only setAttachments fills it; it stays null until then.
     */
    private List<MediaAttachment> attachments = null;

    /**
     * The gapAfterItem is a flag that indicates that the item coming after this one in the list
     * is not "part of this group of items" - but it is the last item we received for a query.
     */
    private Boolean gapAfterItem = false;

    /**
     * Base properties come first; menuId is the only field built with the longer buildProperty
     * form.
     */
    public static void registerProperties(EntityDescription ed) {
        Base.registerProperties(ed);
        ed.registerProperty(EntityProperty.buildProperty("menuId", Integer.class, null, null, 1));
        ed.registerProperty(EntityProperty.buildProperty("message", String.class));
        ed.registerProperty(EntityProperty.buildProperty("likeCount", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("didLike", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("userId", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("currentUser", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("userName", String.class));
        ed.registerProperty(EntityProperty.buildProperty("userAlias", String.class));
    }

    public void updateItem(
        Integer objectId,
        Date createdAt,
        Date modifiedAt,
        Integer menuId,
        String message,
        Integer likeCount,
        Boolean didLike,
        Integer userId,
        String userName,
        String userAlias,
        Boolean currentUser
    ) {
        super.update(objectId, createdAt, modifiedAt);

        this.menuId = menuId;

        this.message = message;
        this.likeCount = likeCount;
        this.didLike = didLike;

        this.userId = userId;
        this.userName = userName;
        this.userAlias = userAlias;

        this.currentUser = currentUser;
    }

    public Integer getMenuId() {
        return menuId;
    }
    public String getMessage() {
        return message;
    }
    public Integer getLikeCount() {
        return likeCount;
    }
    public Boolean getDidLike() {
        return didLike;
    }
    /**
     * Overwrites both like values at once, e.g. to replace a state set by toggleLikeLocally with
     * known values.
     */
    public void syncLikes(Boolean didLike, int likeCount) {
        this.didLike = didLike;
        this.likeCount = likeCount;
    }
    /**
     * Flips didLike and moves likeCount by one in the matching direction, e.g. true and 5 becomes
     * false and 4. A null didLike counts as not liked, so it becomes true and the count goes up.
     */
    public void toggleLikeLocally() {
        if (Boolean.TRUE.equals(didLike)) {
            didLike = false;
            likeCount--;
        } else {
            didLike = true;
            likeCount++;
        }
    }
    public List<MediaAttachment> getAttachments() {
        return attachments;
    }
    /**
     * Returns false until setGapAfterItem changes it, since the field starts as false rather than
     * null.
     */
    public Boolean getGapAfterItem() {
        return gapAfterItem;
    }
    public void setGapAfterItem(Boolean gap) {
        this.gapAfterItem = gap;
    }
    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAlias() {
        return userAlias;
    }

    /**
     * Falls back to userName when the alias is null or empty, e.g. an empty alias gives the
     * userName value.
     */
    public String getAliasOrUsername() {
        return TextUtils.isEmpty(userAlias) ? this.userName : this.userAlias;
    }

    public void setFromCurrentUser(Boolean isCurrentUser) {
        this.currentUser = isCurrentUser;
    }

    public Boolean isFromCurrentUser() {
        return currentUser;
    }

    public void setAttachments(List<MediaAttachment> attachments) {
        this.attachments = attachments;
    }
}
