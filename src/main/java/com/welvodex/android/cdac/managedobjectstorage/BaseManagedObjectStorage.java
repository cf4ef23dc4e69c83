package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The BaseManagedObjectStorage is the worker behind the scenes for managing storage. The read lock is used for
 * querying the database while the write lock is used for editing the storage.
 */
abstract class BaseManagedObjectStorage implements PersistentStorage.PersistentStorageListener {

    /**
     * This class knows only the persistent storage
     */
    private PersistentStorage mPersistentStorage = null;

    /**
     * This lock provides access control to the persistent storage. The rules for accessing the database/storage are
     * as follows:
     *      - editing the storage (i.e. inserts, updates, deletions etc.) it should first obtain the write lock;
     *      - querying the storage obtains the read lock, which allows several queries to run simultaneously;
     */
    private final ReentrantReadWriteLock mReadWriteCombinedLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mReadWriteCombinedLock.readLock(); // provides for simultaneous database lookups
    private final Lock mWriteLock = mReadWriteCombinedLock.writeLock(); // guards operations that edit the storage

    /**
     * Provides access to the different entities that are defined for this storage instance.
     */
    private final Map<Class<? extends ManagedObject>, EntityDescription> mEntityDescriptions = new HashMap<>();

    /**
     * The mechanism used to access the actual persistent storage.
     * @param persistentStorage The hook to a storage mechanism.
     */
    BaseManagedObjectStorage(PersistentStorage persistentStorage) {
        // The listener must be set before openStorage below, otherwise the create/upgrade
        // callbacks that build the tables would never reach this instance.
        mPersistentStorage = persistentStorage;

        // receive the create/upgrade/open callbacks of the persistent storage
        mPersistentStorage.setListener(this);

        // register entities
        onConstruction();

        // open persistent storage to ensure all our tables are good
        mPersistentStorage.openStorage();

        // Entities registered in onConstruction are already in the map here, because openStorage
        // may call onCreate or onUpgrade, which read that map.
        MOSLog.log(Log.VERBOSE, getClass(), "constructor()", "Storage opened:" + mPersistentStorage.isOpen());
    }

    /**
     * Callback for the persistent storage layer. It is called when the storage itself is created and is empty.
     * Here we create all the tables for the different entity definitions.
     * @param storage The storage that has been created.
     */
    @Override
    public void onCreate(PersistentStorage storage) {
        MOSLog.log(Log.INFO, getClass(), "onCreate()", "start initializing entities on " + storage);
        createStorageEntities();
        MOSLog.log(Log.INFO, getClass(), "onCreate()", "entities created on " + storage);
    }

    /**
     * Callback for the persistent storage layer. It is called when the storage has to be upgraded. In this client
     * storage instance we opt for clearing all tables and re-create them anew.
     * @param storage The storage instance that detected an upgrade situation.
     * @param oldVersion The old version detected on the device.
     * @param newVersion The new (current) version of the storage
     */
    @Override
    public void onUpgrade(PersistentStorage storage, int oldVersion, int newVersion) {
        MOSLog.log(Log.INFO, getClass(), "onUpgrade()", String.format("upgrading storage from %d to %d", oldVersion, newVersion));

        // drop all tables
        clearStorageEntities();
        // onCreate runs after every drop, so an upgrade always ends with freshly created, empty
        // tables for every registered entity.
        onCreate(storage);

        MOSLog.log(Log.INFO, getClass(), "onUpgrade()", "storage upgrade finished");
    }

    /**
     * Callback for the persistent storage layer. It is called when the storage is opened.
     * @param storage The storage instance that was opened.
     */
    @Override
    public void onOpen(PersistentStorage storage) {
        MOSLog.log(Log.INFO, getClass(), "onOpen()", "opening storage");
    }

    /**
     * Ends communication with the persistent storage. After calling this method you can no longer quarry/write
     * against the storage without creating a new instance first.
     */
    public void closeStorage() {
        // block all use during closing
        mWriteLock.lock();

        MOSLog.log(Log.INFO, getClass(), "closeStorage()", "closing storage");
        mPersistentStorage.closeStorage();
        MOSLog.log(Log.VERBOSE, getClass(), "closeStorage()", "closed storage");

        mWriteLock.unlock();
    }

    /**
     * Function to remove the entire storage from the device. This
     * call is best made sparingly as with every request the entire
     * storage and all its content is removed without safety mechanisms
     * in place for recovering or restoring data.
     */
    public void deleteStorage() {
        mWriteLock.lock();

        MOSLog.log(Log.INFO, getClass(), "deleteStorage()", "delete storage");
        mPersistentStorage.deleteStorage();
        MOSLog.log(Log.VERBOSE, getClass(), "deleteStorage()", "deleted storage");

        mWriteLock.unlock();
    }

    /**
     * Creates all the tables that are described in the EntityDescription instances provided via the HashMap
     */
    protected void createStorageEntities() {
        MOSLog.log(Log.INFO, getClass(), "createStorageEntities()", "start creating entities on persistent storage");

        try {
            // The write lock is reentrant, so this nested transaction also works when called from
            // resetStorage, which already holds the lock.
            beginTransaction();

            for (EntityDescription httpEntityDescription : mEntityDescriptions.values()) {
                mPersistentStorage.execSQL(httpEntityDescription.getCreateQuery());
                MOSLog.log(Log.VERBOSE, getClass(), "createStorageEntities()", "created " + httpEntityDescription.getTableName());
            }
            // If any create query throws, this line is skipped, the error is only logged, and
            // endTransaction rolls back every table created in this loop.
            setTransactionSuccessful();
        } catch (Exception cause) {
            MOSLog.log(Log.ERROR, getClass(), "createStorageEntities() ", null, cause);
        } finally {
            endTransaction();
        }

        MOSLog.log(Log.INFO, getClass(), "createStorageEntities()", "start clearing entities from persistent storage.");
    }

    /**
     * Removes all entities from the persistent storage.
     */
    protected void clearStorageEntities() {
        MOSLog.log(Log.INFO, getClass(), "clearStorageEntities()", "start removing entities from persistent storage.");
        // This transaction has no finally block, so an exception from beginTransaction or
        // setTransactionSuccessful would leave the write lock held.
        beginTransaction();
        for (EntityDescription entityDescription : mEntityDescriptions.values()) {
            try {
                // A failing drop, for example of a table that was never created, is logged and
                // skipped so that the remaining tables are still dropped.
                mPersistentStorage.execSQL(entityDescription.getDropQuery());
            } catch (Exception cause) {
                MOSLog.log(Log.DEBUG, getClass(), "clearTables() Table did not exist before?!", null, cause);
            }
        }
        setTransactionSuccessful();
        endTransaction();
        MOSLog.log(Log.INFO, getClass(), "clearStorageEntities()", "entities removed from persistent storage.");
    }

    /**
     * Clears and re-creates all the entities on the device.
     */
    public void resetStorage() {
        try {
            // Clear and create each open their own transaction inside this one, so every drop and
            // create is committed or rolled back together.
            beginTransaction();
            clearStorageEntities();
            createStorageEntities();
            setTransactionSuccessful();
        } catch (Exception cause) {
            MOSLog.log(Log.ERROR, getClass(), "resetStorage()", null, cause);
        } finally {
            endTransaction();
        }
    }

    /**
     * Deletes all cached entities of the given entity name
     * @param entityClass The entity class which should be wiped
     */
    public void deleteAll(Class<? extends ManagedObject> entityClass) {

        try {
            // The description comes from a map lookup; an unregistered class yields null, the
            // resulting exception is logged, and nothing is deleted.
            beginTransaction();
            EntityDescription entityDescription = getEntityDescription(entityClass);
            mPersistentStorage.execSQL(entityDescription.getDeleteAllQuery());
            setTransactionSuccessful();
        } catch (Exception cause) {
            MOSLog.log(Log.ERROR, getClass(), "resetStorage()", null, cause);
        } finally {
            endTransaction();
        }
    }

    /**
     * Write all the contained objects in a transactional database for speed and correctness.
     * @param objects The collection of Data Interface Objects to store in it's corresponding table
     * @param <T> The managed object type of the collection
     */
    public <T extends ManagedObject> void save(List<T> objects) {
        try {
            // Every object goes through a single transaction; if one save throws,
            // setTransactionSuccessful is skipped and the whole batch is rolled back.
            beginTransaction();
            for (T object : objects) {
                saveInternal(object);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Write new or updated data to the storage, into the object's
     * corresponding table.
     * @param data The object which has been edited/modified
     */
    public void save(ManagedObject data) {
        try {
            beginTransaction();
            saveInternal(data);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Write results from the delete procedure in to a database connection in a transaction for speed and correctness.
     * @param objects The objects to delete
     */
    public <T extends ManagedObject> void delete(List<T> objects) {
        // Deletes share one transaction, so a failure on any object undoes the deletes already
        // made in this batch.
        try {
            beginTransaction();
            for (T object : objects) {
                deleteInternal(object);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Delete all references of the given managed object
     * @param objectToDelete The object to delete
     */
    public void delete(ManagedObject objectToDelete) {
        try {
            beginTransaction();
            deleteInternal(objectToDelete);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Remove custom object with primary keys
     * @param objectToDelete The object to delete
     */
    private void deleteInternal(ManagedObject objectToDelete) {
        // Lookup is by the exact runtime class, so a subclass of a registered entity gets no
        // description here.
        EntityDescription entityDescription = mEntityDescriptions.get(objectToDelete.getClass());
        List<String> primaryKeyStatements = new ArrayList<>();
        List<EntityProperty<?>> primaryKeyProperties = new ArrayList<>();
        for (EntityProperty property : entityDescription.getProperties().values()) {
            if (property.isKey()) {
                // A null key value cannot match "= ?" in SQL, so it is compared with IS NULL and
                // no value is bound for it.
                if (property.get(objectToDelete) == null) {
                    primaryKeyStatements.add(String.format("`%s` IS NULL", property.getColumnName()));
                } else {
                    primaryKeyStatements.add(String.format("`%s` = ?", property.getColumnName()));
                    // Only non-null keys are bound, in the order in which their "?" placeholders
                    // appear in the WHERE clause.
                    primaryKeyProperties.add(property);
                }
            }
        }

        // With no key columns the WHERE clause is empty and the statement is invalid SQL, so
        // writableQuery throws.
        String primaryKeyWhere = TextUtils.join(" AND ", primaryKeyStatements);
        String deleteQuery = String.format("DELETE FROM `%s` WHERE %s",
                entityDescription.getTableName(),
                primaryKeyWhere);

        writableQuery(objectToDelete, deleteQuery, primaryKeyProperties);
    }

    /**
     * Write new or updated data into a <b>new or existing</b> row if an entry already exists. This <b>WILL NOT</b>
     * open a new / create a transaction. Make sure there is an transaction opened or the results of data manipulation
     * may lead to unexpected results
     * @param object The object to save or update
     */
    private void saveInternal(ManagedObject object) {
        EntityDescription entityDescription = mEntityDescriptions.get(object.getClass());

        // There is one placeholder per property, for example 3 properties give "?,?,?", matching
        // the column list built below.
        String[] questionMarks = new String[entityDescription.getProperties().size()];
        Arrays.fill(questionMarks, "?");

        // The columns and the bound values both come from this single list, so their order always
        // matches, even though the map order is unspecified.
        List<EntityProperty<?>> properties = new ArrayList<>(entityDescription.getProperties().values());
        List<String> columns = new ArrayList<>(properties.size());
        for (EntityProperty property : properties) {
            columns.add(property.getColumnName());
        }
       
        // INSERT OR REPLACE replaces any existing row whose primary key collides, so an upsert
        // depends on key columns being declared.
        String insertQuery = String.format("INSERT OR REPLACE INTO `%s` (%s) VALUES (%s)",
                entityDescription.getTableName(),
                TextUtils.join(",", columns),
                TextUtils.join(",", questionMarks));

        writableQuery(object, insertQuery, properties);
    }

    /**
     * Compiles a query and binds the given properties to the query. When all properties are bound, the query
     * is actually execution and closed for usage. If an exception occurs here a RuntimeException is thrown.
     * @param mo The ManagedObject that has the properties to bind to the query
     * @param query The query that needs processing
     * @param properties The properties of the ManagedObject that needs to be bound to the query
     */
    protected void writableQuery(ManagedObject mo, String query, List<EntityProperty<?>> properties) {
        Statement statement = null;
        try {
            statement = mPersistentStorage.compileStatement(query);

            // Placeholder indexes start at 1, so the n-th property in the list binds to index n.
            int parameterIndex = 1; // Bind from index=1 (not 0) to match sqlite placeholder from "?" (not "$0")
            for (EntityProperty property : properties) {
                property.bindValueToStatement(mo, statement, parameterIndex);
                parameterIndex++;
            }

            statement.execute();
        } catch (Exception cause) {
            MOSLog.log(Log.ERROR, getClass(), "writableQuery()", null, cause);
            // The exception is rethrown unchecked so that the caller's transaction skips
            // setTransactionSuccessful and is rolled back.
            throw new RuntimeException(cause);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Perform a query on the backing store while holding the read lock.
     * @return The resulting cursor, or null when the storage is unavailable or the query failed
     */
    protected Cursor query(boolean distinct, String table, String columns[], String selection, String[]
            selectionArgs, String groupBy, String having, String orderBy, String limit) {

        Cursor result = null;
        boolean locked = false;
        try {
            // If the thread is interrupted while waiting here, the lock is not held, so the
            // finally block only unlocks when the lock was acquired.
            mReadLock.lockInterruptibly();
            locked = true;
            // Once closeStorage has run, queries return null instead of failing.
            if (true == mPersistentStorage.isOpen()) {
                result = mPersistentStorage.query(
                        distinct,
                        table,
                        columns,
                        selection,
                        selectionArgs,
                        groupBy,
                        having,
                        orderBy,
                        limit);
            } else {
                MOSLog.log(Log.WARN, getClass(), "query()", "internal storage unavailable!");
            }
        } catch (Exception cause) {
            MOSLog.log(Log.ERROR, getClass(), "query()", null, cause);
        } finally {
            // The cursor is returned after the read lock is released, so reading from it is not
            // guarded by the lock.
            if (locked) {
                mReadLock.unlock();
            }
        }
        return result;
    }

    /**
     * Obtain the write lock and start a transaction on the persistent storage.
     */
    public void beginTransaction() {
        // The write lock is held from this point until endTransaction, so every beginTransaction
        // must be paired with exactly one endTransaction.
        mWriteLock.lock();
        mPersistentStorage.beginTransaction();
    }

    /**
     * Mark the current transaction as successful.
     */
    public void setTransactionSuccessful() {
        mPersistentStorage.setTransactionSuccessful();
    }

    /**
     * Complete the transaction that was initiated with beginTransaction.
     */
    public void endTransaction() {
        mPersistentStorage.endTransaction();
        // The storage transaction ends before the lock is released, so no other writer can start
        // inside it.
        mWriteLock.unlock();
    }

    /**
     * Return the entity description for the given entity
     * @param entityClass The entityClass for which we would like to have its definition
     */
    protected EntityDescription getEntityDescription(Class<? extends ManagedObject> entityClass) {
        return mEntityDescriptions.get(entityClass);
    }

    /**
     * Instantiate a new object of the given entity class
     * @param entityClass The entityClass from the entity we need a new instance of
     * @param <T> The entity type
     * @return A new instance of the entity, or null when it is not registered or could not be instantiated
     */
    public <T extends ManagedObject> T getEntityInstance(Class<T> entityClass) {
        T result = null;

        EntityDescription entityDescription = getEntityDescription(entityClass);
        {
            if (null != entityDescription) {
                try {
                    // newInstance requires an accessible no-argument constructor; any other case
                    // is logged and null is returned.
                    result = entityClass.newInstance();
                    result.setEntityDescription(entityDescription);
                } catch (Exception cause) {
                    MOSLog.log(Log.ERROR, getClass(), "getEntityInstance()", "entity instantiation failed:" + entityClass.getSimpleName(), cause);
                }
            } else {
                MOSLog.log(Log.INFO, getClass(), "getEntityInstance()", "Entity not registered:" + entityClass.getSimpleName());
            }
        }
        return result;
    }

    /**
     * Called during construction, before the storage is opened. Derived classes register their entities here
     * using registerEntity().
     */
    abstract protected void onConstruction();

    /**
     * Registers the provided class with its provided properties. In order to do correctly the following code must be
     * in place:
     * 
     *      public static void registerProperties(EntityDescription entityDescription) {
     *          entityDescription.registerProperty(EntityProperty.buildProperty("Field Name", String.class, EntityProperty.OPTION_***));
     *           ...
     *      };
     *
     * <p>
     * <b>Note:</b> without a public static registerProperties method the registration fails and the entity is not
     * registered.
     *
     * @param clazz The class that contains the definitions that describe this entity
     */
    protected final void registerEntity(Class<? extends ManagedObject> clazz) {
        EntityDescription entityDescription = new EntityDescription(clazz);
        Class<?> current = clazz;

        while (null != current) {
            if (false == ManagedObject.class.equals(current)) {

                Method registerProperties;
                try {
                    // The method is looked up on clazz, not on current, so the same
                    // registerProperties is invoked once for every class below ManagedObject in
                    // the hierarchy.
                    registerProperties = clazz.getMethod("registerProperties", EntityDescription.class);
                    registerProperties.invoke(null, entityDescription);
                    current = current.getSuperclass();
                } catch (Exception cause) {
                    MOSLog.log(Log.ERROR, getClass(), "registerEntity()", "entity registration failed", cause);
                    // On failure the entity is never added to the map, so later saves, deletes and
                    // fetches for it find no description.
                    return;
                }

            } else {
                // The walk stops at ManagedObject, so classes above it are never inspected.
                current = null;
            }
        }

        // make sure the registration is closed
        entityDescription.closeRegistration();

        // store factory
        mEntityDescriptions.put(clazz, entityDescription);
    }
}
