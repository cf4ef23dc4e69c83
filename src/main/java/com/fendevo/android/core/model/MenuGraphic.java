/*
 * Describes a graphic file attached to a menu under a string key, built on BinaryFile's URI, hash,
 * MIME type and file name. update passes the file fields to BinaryFile.update and then sets the
 * menu id and key. DrawableGraphic builds the same kind of object for a bundled drawable resource.
 */
package com.fendevo.android.core.model;

import androidx.annotation.DrawableRes;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;

public class MenuGraphic extends BinaryFile implements Serializable {

    private static final long serialVersionUID = 2672153356076239718L;

    private Integer menuId = null;
    private String key = null;

    public static void registerProperties(EntityDescription ed) {
        BinaryFile.registerProperties(ed);
        // Registers uri here next to the BinaryFile properties; menuId and key use the
        // three-argument buildProperty form.
        ed.registerProperty(EntityProperty.buildProperty("uri", String.class));
        ed.registerProperty(EntityProperty.buildProperty("menuId", Integer.class, 1));
        ed.registerProperty(EntityProperty.buildProperty("key", String.class, 1));
    }

    public void update(String uri, String hash, String mimeType, String filename, Integer menuId, String key) {
        super.update(uri, hash, mimeType, filename);
        this.menuId = menuId;
        this.key = key;
    }

    @Override
    public String toString() {
        // Includes the runtime class name, so a DrawableGraphic prints under its own name.
        return String.format("%s(%s, %s, %s, %s)", this.getClass().getSimpleName(), this.getUri(), this.getHash(), this.key, this.getFilename());
    }

    public Integer getMenuId() {
        return this.menuId;
    }

    public String getKey() {
        return this.key;
    }

    public static class DrawableGraphic extends MenuGraphic {

        public static DrawableGraphic with(@DrawableRes int drawableId, Integer menuId, String key) {
            final DrawableGraphic g = new DrawableGraphic();
            final String uri = "drawable://" + drawableId;
            g.update(uri, null, "image/png", uri, menuId, key);
            return g;
        }
    }
}
