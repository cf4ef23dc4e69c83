/*
 * Holds one menu node with its texts, layout, parent link and graphics, plus three dates that
 * decide when its content is fetched again or wiped. registerProperties lists the stored fields
 * after the Base ones; the graphics map is kept only in memory. shouldUpdateMenu compares
 * lazyCopyDate with localResetDate and a global timeout, and shouldNukeMenu compares apiResetDate
 * with localResetDate. newLazyCopyDate, resetLazyCopyDate and newLocalResetDate therefore steer
 * both answers. updateSymlink lets a symlink menu take over the id, type and layout of the menu it
 * points to.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Menu extends Base implements Serializable {

    private static final long serialVersionUID = 1357908372389382658L;

    private String stringIdentifier = null;     // nullable
    private String title = null;
    private String titleLong = null;            // nullable
    private String description = null;
    private Integer weight = null;
    private Boolean hidden = null;
    private String type = null;
    private String layout = null;
    private Integer parentObjectId = null;      // nullable
    private String groupBy = null;
    /**
     * Starts at the epoch, so epoch plus any realistic timeout is already past and
     * shouldUpdateMenu returns true until newLazyCopyDate is called.
     */
    private Date lazyCopyDate = new Date(0);
    /**
     * Null until update supplies one; shouldNukeMenu returns false while it is null.
     */
    private Date apiResetDate = null;
    /**
     * Starts at the epoch, so it cannot force shouldUpdateMenu before newLocalResetDate runs, and
     * any apiResetDate later than the epoch makes shouldNukeMenu true.
     */
    private Date localResetDate = new Date(0);

    // map of KEY to MenuGraphic, for fast retrieval.
    // note: This map is not registered as a property, so it is not saved with the other fields.
    private Map<String, MenuGraphic> graphics = new HashMap<>();

    public static void registerProperties(EntityDescription ed) {
        Base.registerProperties(ed);
        ed.registerProperty(EntityProperty.buildProperty("stringIdentifier", String.class));
        ed.registerProperty(EntityProperty.buildProperty("title", String.class));
        ed.registerProperty(EntityProperty.buildProperty("titleLong", String.class));
        ed.registerProperty(EntityProperty.buildProperty("description", String.class));
        ed.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("hidden", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("type", String.class));
        ed.registerProperty(EntityProperty.buildProperty("layout", String.class));
        ed.registerProperty(EntityProperty.buildProperty("parentObjectId", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("groupBy", String.class));

        ed.registerProperty(EntityProperty.buildProperty("lazyCopyDate", Date.class));
        ed.registerProperty(EntityProperty.buildProperty("apiResetDate", Date.class));
        ed.registerProperty(EntityProperty.buildProperty("localResetDate", Date.class));
    }

    public void update(
        Integer objectId,
        Date createdAt,
        Date modifiedAt,
        Date apiResetDate,
        String description,
        String title,
        String titleLong,
        Boolean hidden,
        String type,
        String layout,
        Integer parentObjectId,
        String stringIdentifier,
        Integer weight,
        String groupBy
    ) {
        super.update(objectId, createdAt, modifiedAt);
        this.apiResetDate = apiResetDate;

        this.description = description;
        this.title = title;
        this.titleLong = titleLong;
        this.hidden = hidden;
        this.type = type;
        this.layout = layout;
        this.parentObjectId = parentObjectId;
        this.stringIdentifier = stringIdentifier;
        this.weight = weight;
        this.groupBy = groupBy;
    }
    
    /**
     * Applies only when this menu's type is symlink (in any case) and both string identifiers are
     * equal, with two nulls counting as equal. It then takes the target's object id, type and
     * layout outright. The title, long title, description and groupBy are copied only where this
     * menu's own value is null or empty. Because type is copied, this menu stops being a symlink
     * unless the target is one too, so a second call then returns false.
     */
    public boolean updateSymlink(Menu symlinkedMenu) {
        if (this.isSymlink() && TextUtils.equals(this.getStringIdentifier(), symlinkedMenu.getStringIdentifier())) {
            this.setObjectId(symlinkedMenu.getObjectId());
            this.type = symlinkedMenu.getType();
            this.layout = symlinkedMenu.getLayout();
            if (TextUtils.isEmpty(this.title)) this.title = symlinkedMenu.getTitle();
            if (TextUtils.isEmpty(this.titleLong)) this.titleLong = symlinkedMenu.getTitleLong();
            if (TextUtils.isEmpty(this.description)) this.description = symlinkedMenu.getDescription();
            if (TextUtils.isEmpty(this.groupBy)) this.groupBy = symlinkedMenu.getGroupBy();
            return true;
        }
        return false;
    }

    /**
     * Clears the map first, so graphics from an earlier call are dropped; when several graphics
     * share a key, the last one in iteration order wins.
     */
    public void setGraphics(@NonNull Collection<MenuGraphic> graphics) {
        this.graphics.clear();
        for (MenuGraphic graphic : graphics) {
            this.graphics.put(graphic.getKey(), graphic);
        }
    }

    /**
     * Example: with a timeout of 300 seconds and lazyCopyDate at 10:00:00, this returns false
     * until the clock passes 10:05:00. A localResetDate later than lazyCopyDate makes it return
     * true at once.
     */
    public boolean shouldUpdateMenu() {
        // check if we have a reset-time set and it's more "recent" than our lazy copy date. If so: Reset time!
        if (localResetDate != null && lazyCopyDate.before(localResetDate)) {
            return true;
        }

        // get the current global "new fetch" window
        long timeoutInMillis = LibraryApp.getGlobals().MENU_REFRESH_TIMEOUT_SECONDS * 1000L;

        // return true if the current lazy copy time + window times is BEFORE the current date/time
        return (lazyCopyDate.getTime() + timeoutInMillis) < new Date().getTime();
    }


    /**
     * Marks the content as fetched now, restarting the timeout window used by shouldUpdateMenu.
     */
    public void newLazyCopyDate() {
        lazyCopyDate = new Date();
    }


    /**
     * Sets the copy date back to the epoch, so the next shouldUpdateMenu call sees the timeout as
     * passed.
     */
    public void resetLazyCopyDate() {
        lazyCopyDate = new Date(0);
    }

    /**
     * Stamps now as the local reset. shouldUpdateMenu is then true while lazyCopyDate is older,
     * and shouldNukeMenu is false unless apiResetDate is later than now.
     */
    public void newLocalResetDate() {
        localResetDate = new Date();
    }

    public Date getApiResetDate() {
        return apiResetDate;
    }
    public Date getLocalResetDate() {
        return localResetDate;
    }

    /**
     * True only when apiResetDate is strictly later than the last local reset, e.g. any
     * apiResetDate after the epoch while no local reset has happened yet.
     */
    public boolean shouldNukeMenu() {
        if (apiResetDate == null)
            return false;

        return apiResetDate.after(localResetDate);
    }

    @Override
    public boolean equals(Object obj) {
        // Adds the string identifier to Base equality, with two nulls counting as equal.
        return super.equals(obj) && TextUtils.equals(this.stringIdentifier, ((Menu)obj).stringIdentifier);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s(id:%d parentId:%d stringIdentifier:%s)", this.title, this.getObjectId(), this.parentObjectId, this.stringIdentifier);
    }


    // ============= getters =============

    public String getDescription() {
        return this.description;
    }
    public String getGroupBy() { return this.groupBy; }
    public Boolean isHidden() {
        return this.hidden;
    }
    public String getLayout() {
        return layout;
    }
    public Integer getParentObjectId() {
        return this.parentObjectId;
    }
    public String getStringIdentifier() {
        return this.stringIdentifier;
    }
    /**
     * Read-only view backed by the live map, so later setGraphics calls show through it.
     */
    public Map<String, MenuGraphic> getGraphics() {
        return Collections.unmodifiableMap(this.graphics);
    }
    public MenuGraphic getGraphic(String key) {
        return this.graphics.get(key);
    }
    public String getTitle() {
        return this.title;
    }
    public String getTitleLong() {
        return this.titleLong;
    }
    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public Integer getWeight() {
        return this.weight;
    }

    /**
     * Compares the type ignoring case; a null type is not a symlink.
     */
    public boolean isSymlink() {
        return "symlink".equalsIgnoreCase(this.getType());
    }

    /**
     * Prefers titleLong and falls back to title when titleLong is null or empty.
     */
    public String getDisplayTitle() {
        return TextUtils.isEmpty(titleLong) ? title : titleLong;
    }
}
