/*
 * Extends the Extras entity with a display name, stored as one more registered property and
 * exposed both by a getter and through valueForKey. updateModel hands all shared values to
 * Extras.updateModel before it sets the name.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Location extends Extras implements Serializable {

    private static final long serialVersionUID = 3829700302544585536L;

    /**
     * Null until updateModel runs.
     */
    private String displayName = null;

    public static void registerProperties(EntityDescription ed) {
        Extras.registerProperties(ed);
        ed.registerProperty(EntityProperty.buildProperty("displayName", String.class));
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String valueForKey(String key) {
        // Matches "display_name" ignoring case, e.g. "DISPLAY_NAME"; every other key, null
        // included, goes to the Extras lookup.
        if ("display_name".equalsIgnoreCase(key)) {
            return this.getDisplayName();
        }
        return super.valueForKey(key);
    }

    public void updateModel(
        Integer id,
        Date createdDate,
        Date modifiedDate,
        Integer menuId,
        Date countDate,
        Map<String, String> extrasMap,
        String displayName
    ) {
        super.updateModel(id, createdDate, modifiedDate, menuId, countDate, extrasMap);
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Location[id:%d menuId:%d]:%s", this.getObjectId(), this.getMenuId(), this.displayName);
    }
}
