/*
 * Read-only view of an item's id, its like count and whether it is liked.
 */
package com.fendevo.android.core.model;

public interface MediaItemLikeFlags {

    Integer getItemId();
    Integer getLikeCount();
    Boolean getDidLike();

}
