/*
 * Ties the abstract storage base to SQLite. Each instance builds a SQLitePersistentStorage for the
 * given file name and version and hands it to the superclass constructor.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.content.Context;

/**
 * A storage of managed objects in one database. Subclasses register their entities in onConstruction().
 */
public abstract class ManagedObjectStorage extends BaseManagedObjectStorage {

    /**
     * @param context      Context that owns the database file
     * @param databaseName The database file name
     * @param version      The storage version; a different version upgrades the storage
     * @param key          The database password
     */
    public ManagedObjectStorage(Context context, String databaseName, int version, String key) {
        // All four arguments go to the SQLite storage unchanged.
        super(new SQLitePersistentStorage(context, databaseName, version, key));
    }
}
