/*
 * Describes a menu link entity: its URL, title, weight, status and how it should be opened.
 * updateLink overwrites every stored field after the Base update. The open mode is kept as its raw
 * string and is only turned into a LinkTarget by getTarget through LinkTarget.cast.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Date;

public class Link extends Base implements Serializable {

    private static final long serialVersionUID = 3032769125726313723L;

    private Integer menuId = null;
    private String url = null;
    private Boolean isResolvable = false;
    private String title = null;
    private Integer weight = null;
    private Integer status = null;

    /**
     * Raw target text, not validated on write, so any value can be stored; unknown values read
     * back as EXTERN.
     */
    private String targetString = null;

    public static void registerProperties(EntityDescription ed) {
        Base.registerProperties(ed);
        ed.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("url", String.class));
        ed.registerProperty(EntityProperty.buildProperty("isResolvable", Boolean.class));
        ed.registerProperty(EntityProperty.buildProperty("title", String.class));
        ed.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
        ed.registerProperty(EntityProperty.buildProperty("status", Integer.class));

        ed.registerProperty(EntityProperty.buildProperty("targetString", String.class));
    }

    public void updateLink(
        Integer objectId,
        Date createdAt,
        Date modifiedAt,
        Integer menuId,
        Integer linkStatus,
        String url,
        Boolean isResolvable,
        String title,
        Integer weight,
        String targetString
    ) {
        super.update(objectId, createdAt, modifiedAt);

        this.menuId = menuId;
        // The linkStatus parameter fills the status field, which getStatus returns.
        this.status = linkStatus;
        this.url = url;
        this.isResolvable = isResolvable;
        this.title = title;
        this.weight = weight;
        this.targetString = targetString;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getIsResolvable() {
        return isResolvable;
    }

    public String getTitle() {
        return title;
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Parses the string on every call and never returns null, because cast falls back to EXTERN.
     */
    public LinkTarget getTarget() {
        return LinkTarget.cast(targetString);
    }

    /**
     * Maps each open mode to the exact text that cast matches against.
     */
    public enum LinkTarget {
        EXTERN("extern"),
        EXTERN_CONFIRM("extern.confirm"),
        INTERN("intern.inline"),
        INTERN_FULLSCREEN("intern.fullscreen");

        private String jsonValue;

        LinkTarget(String s) {
            jsonValue = s;
        }

        /**
         * Compares the input against each constant's text, ignoring case, e.g. "Intern.Fullscreen"
         * gives INTERN_FULLSCREEN. Null, empty or unknown input gives EXTERN, since
         * equalsIgnoreCase is false for null.
         */
        public static LinkTarget cast(String s) {
            for (LinkTarget target : LinkTarget.values()) {
                if (target.jsonValue.equalsIgnoreCase(s)) return target;
            }
            return EXTERN;
        }
    }

}
