/*
 * Registers exactly the ExtrasDefinition properties and adds no fields, giving locations a
 * separate definition type of their own.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;

public class LocationDefinition extends ExtrasDefinition {

    private static final long serialVersionUID = 9073975076463917037L;

    public static void registerProperties(EntityDescription ed) {
        ExtrasDefinition.registerProperties(ed);
    }
}
