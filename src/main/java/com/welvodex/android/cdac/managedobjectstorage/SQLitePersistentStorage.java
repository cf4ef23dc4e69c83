/*
 * Bridges SQLiteOpenHelper to PersistentStorage. openStorage asks the helper for a writable
 * database. The helper creates, upgrades or downgrades the file by comparing versions, then opens
 * it, and every one of those callbacks stores the database in mDatabase before telling the
 * listener. The listener can therefore run SQL through this storage from inside the callbacks. All
 * other methods forward to mDatabase, which is null before opening and after closing.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * PersistentStorage on the platform SQLite, in the file Context.getDatabasePath(databaseName).
 * The key is accepted but the database is not encrypted: no encrypting SQLite is available to this build.
 */
class SQLitePersistentStorage extends SQLiteOpenHelper implements PersistentStorage {

    private final Context mContext;
    private final String mDatabaseName;
    private PersistentStorageListener mListener;
    private SQLiteDatabase mDatabase;

    SQLitePersistentStorage(Context context, String databaseName, int version, String key) {
        // No cursor factory is used. The version decides which helper callbacks run when the file
        // is opened.
        super(context, databaseName, null, version);
        mContext = context;
        mDatabaseName = databaseName;
    }

    @Override
    public void setListener(PersistentStorageListener listener) {
        mListener = listener;
    }

    @Override
    public void openStorage() {
        // The helper keeps the returned database open until closeStorage.
        mDatabase = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // the listener creates its tables through this storage before getWritableDatabase returns
        mDatabase = db;
        mListener.onCreate(this);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored first so the listener's migration SQL goes to this database.
        mDatabase = db;
        mListener.onUpgrade(this, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routes a downgrade through the upgrade path, replacing SQLiteOpenHelper's default, which
        // fails on a downgrade. Example: stored version 3 opened as 2 gives onUpgrade(this, 3, 2).
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        mDatabase = db;
        mListener.onOpen(this);
    }

    @Override
    public boolean isOpen() {
        // False before openStorage and after closeStorage, as well as when the database itself has
        // been closed.
        return null != mDatabase && mDatabase.isOpen();
    }

    @Override
    public void closeStorage() {
        close();
        // Cleared so isOpen reports false.
        mDatabase = null;
    }

    @Override
    public void deleteStorage() {
        // Closed first so the file is not held open while it is deleted. Context.deleteDatabase
        // also removes the journal files.
        closeStorage();
        mContext.deleteDatabase(mDatabaseName);
    }

    @Override
    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    @Override
    public Statement compileStatement(String sql) {
        final SQLiteStatement statement = mDatabase.compileStatement(sql);
        // Adapts SQLiteStatement to Statement, so callers bind and run SQL only through the
        // storage interface. Indexes start at 1.
        return new Statement() {
            @Override
            public void bindNull(int index) {
                statement.bindNull(index);
            }

            @Override
            public void bindLong(int index, long value) {
                statement.bindLong(index, value);
            }

            @Override
            public void bindDouble(int index, double value) {
                statement.bindDouble(index, value);
            }

            @Override
            public void bindString(int index, String value) {
                statement.bindString(index, value);
            }

            @Override
            public void execute() {
                statement.execute();
            }

            @Override
            public void close() {
                statement.close();
            }
        };
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public void beginTransaction() {
        // SQLiteDatabase transactions nest. endTransaction rolls back unless
        // setTransactionSuccessful was called, and an inner one not marked successful rolls back
        // the outermost too.
        mDatabase.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        mDatabase.endTransaction();
    }
}
