/*
 * Persistable item subtype for messages that registers exactly the same storage properties as Item
 * and adds none of its own.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;

public class Message extends Item {
    private static final long serialVersionUID = 4946581426066652086L;

    public static void registerProperties(EntityDescription description) {
        Item.registerProperties(description);
    }
}
