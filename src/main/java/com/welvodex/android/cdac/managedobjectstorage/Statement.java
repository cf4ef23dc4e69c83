/*
 * A caller binds each placeholder, calls execute and then close. Nothing else of the SQLite
 * classes shows through.
 */
package com.welvodex.android.cdac.managedobjectstorage;

/**
 * A compiled SQL statement of a PersistentStorage; placeholders are bound from index 1.
 */
public interface Statement {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void execute();

    void close();
}
