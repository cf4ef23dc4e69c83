package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All information known about a specific entity. This defines the following properties:
 * - The entity class (its simple name is used as table name);
 * - The set of entity properties;
 *
 * For more about the actual field common properties have a look at the constructor @EntityProperty.buildProperty()
 */
public class EntityDescription {

    /**
     * Defines the properties of this entity, mapped by their column name so we can easily retrieve them for later
     * use.
     */
    private final Map<String, EntityProperty<?>> mProperties = new HashMap<>();

    /**
     * Some basic properties of this class description
     */
    private final Class <? extends ManagedObject> mClass;

    /**
     * This flag gets closed as soon as all properties have been registered
     */
    private boolean mClosedRegistration = false;

    /**
     * Inline initialization method
     * @param klass The entity class for this entity description
     */
    public EntityDescription(Class <? extends ManagedObject> klass) {
        mClass = klass;
    }

    /**
     * The table name is the simple name of the entity class.
     * @return The name of the table we are responsible for
     */
    public String getTableName() {
        // The table name is the simple class name, so two entities with the same simple name in
        // different packages map to the same table.
        return mClass.getSimpleName();
    }

    /**
     * Stops the registration of new properties from this point of time on. Once you have added all the
     * properties you want call this function in order to prevent accidental modifications of the property set.
     */
    public final void closeRegistration() {
        mClosedRegistration = true;
    }

    /**
     * Instantiate a data interface object from the database cursor provided.
     * @param cursor The cursor we are going to retrieve the values out
     * @return The data interface object instance
     */
    public ManagedObject createEntityFromCursor(Cursor cursor) {
        ManagedObject result = null;
        try {
            // Any failure, including in a property setter, is logged and gives null, which
            // FetchRequest then skips.
            result = mClass.newInstance();

            // instantiate and populate the return entity
            for (Map.Entry<String, EntityProperty<?>> entry : getProperties().entrySet()) {
                entry.getValue().set(result, cursor);
            }

        } catch (Exception cause) {
            MOSLog.log(Log.ERROR, getClass(), "getEntityFromCursor()", "", cause);
            result = null;
        }
        return result;
    }

    /**
     * Return a HashMap with all the properties of this description. As this function returns a copy of
     * the internal state modifications to the returned list will not end up in this class!
     * @return A copy of the map of properties
     */
    public Map<String, EntityProperty<?>> getProperties() {
        // Callers receive a copy, so changing it never affects registration, but each call
        // allocates a new map.
        return new HashMap<>(mProperties);
    }

    /**
     * Register additional properties to this entity. This may ONLY be done when registration is still open otherwise
     * this will result in an illegal state exception.
     * @param property The property to be added to the registration
     * @throws IllegalStateException
     */
    public void registerProperty(EntityProperty<?> property) {
        if (true == mClosedRegistration) {
            // closeRegistration is called at the end of registerEntity, so properties can only be
            // added while registerProperties is running.
            throw new IllegalStateException("Properties can only be registered while the entity is being registered!");
        }

        // register the property
        mProperties.put(property.getColumnName(), property);
    }

    /**
     * Retrieve the table creation query for this entity
     * @return The table creation query
     */
    public String getCreateQuery() {

        // collect the segments of the query
        ArrayList<String> body = new ArrayList<>();
        // Every key column goes into one composite PRIMARY KEY; with no keys the table has none
        // and INSERT OR REPLACE always inserts.
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, EntityProperty<?>> entry : mProperties.entrySet()) {
            body.add(String.format("\t`%s` %s", entry.getValue().getColumnName(),
                    entry.getValue().getSQLiteType()));
            if (entry.getValue().isKey()) {
                keys.add(String.format("`%s`", entry.getValue().getColumnName()));
            }
        }

        // register key columns
        if (false == keys.isEmpty()) {
            body.add(String.format("\tPRIMARY KEY (%s)", TextUtils.join(", ", keys)));
        }

        // assemble query
        String query = "";
        query += String.format("CREATE TABLE `%s` (\n", getTableName());
        query += TextUtils.join(",\n", body);
        query += String.format("\n);");

        MOSLog.log(Log.DEBUG, getClass(), "getCreateQuery()", "CreateQuery:"+query);
        return query;
    }

    /**
     * Return the drop query for this table
     * @return The drop query for the table
     */
    public String getDropQuery() {
        // There is no IF EXISTS, so dropping a table that is missing throws; clearStorageEntities
        // catches that case.
        return String.format("DROP TABLE `%s`;", getTableName());
    }

    /**
     * Returns the full erasure statement
     */
    public String getDeleteAllQuery() {
        return String.format("delete from `%s`;", getTableName());
    }
}
