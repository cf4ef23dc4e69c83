/*
 * Abstracts the database behind a storage: open and close, raw SQL, compiled statements, queries
 * and transactions. The listener is called back while opening, so it can create or migrate tables
 * through the storage it receives.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;

/**
 * The storage mechanism behind a ManagedObjectStorage. Opening it creates the storage, or upgrades it when its
 * version differs, and reports each step to the listener.
 */
public interface PersistentStorage {

    interface PersistentStorageListener {

        /**
         * Called once for a storage that did not exist yet, before openStorage returns.
         */
        void onCreate(PersistentStorage storage);

        /**
         * Called when the stored version differs from the requested one; in the SQLite storage
         * this includes a lower one.
         */
        void onUpgrade(PersistentStorage storage, int oldVersion, int newVersion);

        /**
         * Called on every open, after any create or upgrade.
         */
        void onOpen(PersistentStorage storage);
    }

    /**
     * Must be set before openStorage, since the SQLite storage calls the listener in every
     * callback.
     */
    void setListener(PersistentStorageListener listener);

    void openStorage();

    boolean isOpen();

    void closeStorage();

    void deleteStorage();

    void execSQL(String sql);

    /**
     * The caller owns the returned Statement and closes it when done.
     */
    Statement compileStatement(String sql);

    Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy, String limit);

    /**
     * Transactions may be nested; only the outermost one commits.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
