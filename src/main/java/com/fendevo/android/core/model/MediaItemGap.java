/*
 * Marks a gap in a menu's media list, stored as the menu id and the id of the item the gap
 * follows. Both fields are registered with the longer buildProperty form and can only be set
 * through the two-argument constructor.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;

public class MediaItemGap extends ManagedObject implements Serializable {

    private static final long serialVersionUID = 6449745289416489450L;

    private Integer menuId          = null;
    private Integer afterItemId     = null;

    public MediaItemGap() {
        super();
    }

    /**
     * Calls this() first, so ManagedObject's constructor runs exactly as it does for the empty
     * constructor.
     */
    public MediaItemGap(Integer menuId, Integer afterItemId) {
        this();
        this.menuId = menuId;
        this.afterItemId = afterItemId;
    }

    public static void registerProperties(EntityDescription description) {
        description.registerProperty(EntityProperty.buildProperty("afterItemId", Integer.class, null, null, 1));
        description.registerProperty(EntityProperty.buildProperty("menuId", Integer.class, null, null, 1));
    }

    @Override
    public String toString() {
        // No locale is given, so digits follow the device default; null ids print as "null".
        return String.format("MediaItemGap(menu:%d, afterItem:%d)", menuId, afterItemId);
    }
}
