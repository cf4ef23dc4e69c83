/*
 * Serializable base for stored entities, which carries the description it was built from.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import java.io.Serializable;

/**
 * Base of every entity kept in a ManagedObjectStorage. The properties of a subclass are described by its
 * static registerProperties method; the reflection in EntityProperty stops at this class.
 */
public class ManagedObject implements Serializable {

    /**
     * The description this instance was created from; entities travel in Intents, so it is not serialized.
     */
    private transient EntityDescription mEntityDescription;

    public ManagedObject() {
    }

    /**
     * Package-private, so only the storage classes attach a description. An instance read back
     * from a serialized form has none until this is called again.
     */
    void setEntityDescription(EntityDescription entityDescription) {
        mEntityDescription = entityDescription;
    }
}
