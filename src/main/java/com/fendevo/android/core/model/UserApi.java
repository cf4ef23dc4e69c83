/*
 * Models the user's account data, with permissions flattened into one comma-joined string and
 * free-form extras kept in a map. An instance comes from initFromSession, which fills only the id,
 * username, lastSignificantChange and permissions, and updateUser later refreshes every field.
 * Permission checks are substring tests on the joined string. extraForKey serves alias from its
 * own field and every other key from the extras map.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends Base {
    /* MEMBERS */
    private String         username              =   null;
    private String         alias                 =   null;
    private String         lastSignificantChange =   null;
    /**
     * Comma-joined permission names, or empty when the source list was null. It is null only until
     * initFromSession or updateUser sets it.
     */
    private String         permissions           =   null;
    private String         profilePictureHash    =   null;
    /**
     * Boxed so that an unknown lock state can be null, and isLocked reads null as false.
     */
    private Boolean        locked                =   null;

    /**
     * Starts empty, and updateUser swaps a null argument for a new empty map, so the shown methods
     * never leave it null.
     */
    private Map<String, String> extrasMap        =   new HashMap<String, String>();

    /* CONSTRUCTOR */
    private UserApi() {
        super();
    }

    /* PUBLIC METHODS */
    public static void registerProperties(EntityDescription description) {
        Base.registerProperties(description);
        description.registerProperty(EntityProperty.buildProperty("username", String.class));
        description.registerProperty(EntityProperty.buildProperty("alias", String.class));
        description.registerProperty(EntityProperty.buildProperty("lastSignificantChange", String.class));
        description.registerProperty(EntityProperty.buildProperty("permissions", String.class));
        description.registerProperty(EntityProperty.buildProperty("profilePictureHash", String.class));
        description.registerProperty(EntityProperty.buildProperty("locked", Boolean.class));
    }

    /**
     * Fields not passed here, such as alias, locked and profilePictureHash, stay null. Until
     * updateUser runs, isLocked is false and extraForKey("alias") is null.
     */
    public static UserApi initFromSession(Integer objectId, String username, String lastSignificantChange, List<String> permissions) {
        UserApi result = new UserApi();
        result.setObjectId(objectId);
        result.username = username;
        result.lastSignificantChange = lastSignificantChange;
        result.permissions = permissionsToString(permissions);
        return result;
    }

    /**
     * Replaces every field at once, so a null argument clears the old value. The extras map is
     * stored as the given reference, so later changes to the caller's map show here.
     */
    public void updateUser(Integer objectId, Date created, Date modified, String username, String alias, String lastSignificantChange, Boolean locked, List<String> permissions, String profilePictureHash, Map<String, String> extras) {
        super.update(objectId, created, modified);
        this.username = username;
        this.alias = alias;
        this.lastSignificantChange = lastSignificantChange;
        this.locked = locked;
        this.permissions = permissionsToString(permissions);
        this.profilePictureHash = profilePictureHash;
        this.extrasMap = (null == extras) ? (new HashMap<String, String>()) : extras;
    }

    public void updateProfilePicture(String profilePictureHash) {
        this.profilePictureHash = profilePictureHash;
    }

    /* GETTERS */
    public String getAlias() {
        return alias;
    }

    public String getLastSignificantChange() {
        return lastSignificantChange;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getProfilePictureHash() {
        return profilePictureHash;
    }

    public String getUsername() {
        return username;
    }

    public boolean isLocked() {
        return (null == locked) ? false : locked;
    }

    public boolean canEditProfilePicture() {
        return hasPermission("edit-user-profile-picture-self");
    }

    public boolean canEditAlias() {
        return hasPermission("edit-user-alias-self");
    }

    public boolean hasPermission(String permission) {
        // Tests with contains on the joined string, so a name matches wherever it appears in it.
        // With permissions ["edit-user-alias-self"], hasPermission("edit-user-alias-self") is
        // true, and an empty or null string always gives false.
        return (TextUtils.isEmpty(permissions)) ? false : permissions.contains(permission);
    }

    private static String permissionsToString(List<String> permissions) {
        // A null list becomes "", and ["a","b"] becomes "a,b".
        return (null == permissions) ? "" : TextUtils.join(",", permissions);
    }

    /**
     * Returns null for a null or empty key. The key "alias", in any letter case, reads the alias
     * field rather than the map, and any other key is looked up in the extras map exactly as
     * given.
     */
    public String extraForKey(String key) {
        String result = null;

        if (false == TextUtils.isEmpty(key)) {
            if (true == "alias".equalsIgnoreCase(key)) {
                result = alias;
            }
            else {
                result = extrasMap.get(key);
            }
        }
        else {
            result = null;
        }

        return result;
    }
}
