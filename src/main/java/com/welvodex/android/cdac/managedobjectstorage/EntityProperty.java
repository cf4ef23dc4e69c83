package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * This class represents a single entity property, derived from a specific class field, and maps it onto a storage
 * column.
 */
public class EntityProperty<T> {

    /**
     * Constants describing the basic options on how to deal with this property in the
     * table creation procedure
     */
    public static final int OPTION_PRIMARY_KEY = 1;

    /**
     * Mapping between the internal Java class type and the column type in SQLite
     */
    public static final int ISA_INVALID = 0;
    /**
     * NULL, BLOB and INVALID share the value 0, so any unmapped Java type is declared as a BLOB
     * column.
     */
    public static final int ISA_NULL = ISA_INVALID;
    public static final int ISA_BLOB = ISA_INVALID;
    public static final int ISA_INTEGER = 2;
    public static final int ISA_DOUBLE = 3;
    public static final int ISA_FLOAT = 4;
    public static final int ISA_TEXT = 5;
    public static final int ISA_DATETIME = 6;
    public static final int ISA_BOOLEAN = 7;
    public static final int ISA_LONG = 8;

    /**
     * How do we deal with this property in <b>this</b> table specifically
     */
    private final int mOptions;

    /**
     * A class described default value for this property specifically
     */
    private final T mDefaultValue;

    /**
     * The name of the field this entity refers to
     */
    private final String mVariableName;

    /**
     * The name of the storage column in the database for this field
     */
    private final String mColumnName;

    /**
     * The ISA constant of the field type.
     */
    private final int mIsa;

    public EntityProperty(String variableName, Class<T> type, T defaultValue, String columnName, int options) {
        mVariableName = variableName;

        // force columnName to follow variableName if not given
        if (true == TextUtils.isEmpty(columnName)) {
            mColumnName = variableName;
        } else {
            mColumnName = columnName;
        }
        mDefaultValue = defaultValue;
        mOptions = options;
        // The column type is taken from the declared type once; bindValueToStatement instead
        // checks the runtime class of each value.
        mIsa = getISA(type);
    }

    /**
     * Retrieves the default value of this property
     */
    public T getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Retrieves the options stored on this property
     */
    public int getOptions() {
        return mOptions;
    }

    /**
     * Retrieves the column name associated with this field
     */
    public String getColumnName() {
        return mColumnName;
    }

    /**
     * Retrieve the name of the variable in the class which this column describes
     * @return The name of the variable of this property
     */
    public String getVariableName() {
        return mVariableName;
    }

    /**
     * Internally used to convert normal classes to their integer representation.
     *
     * @param type The class to be converted
     * @return The resulting integer representation
     */
    private static int getISA(Class<?> type) {
        if (Integer.class.equals(type)) {
            return ISA_INTEGER;
        } else if (Long.class.equals(type)) {
            return ISA_LONG;
        } else if (Boolean.class.equals(type)) {
            return ISA_BOOLEAN;
        } else if (Double.class.equals(type)) {
            return ISA_DOUBLE;
        } else if (Float.class.equals(type)) {
            return ISA_FLOAT;
        } else if (String.class.equals(type)) {
            return ISA_TEXT;
        } else if (Date.class.equals(type)) {
            return ISA_DATETIME;
        } else {
            return ISA_INVALID;
        }
    }

    /**
     * Based on the field type given on the property a concrete SQLite type is returned. Types that could not be
     * identified are stored as BLOB.
     *
     * @return The SQLite type for the stored property
     */
    public String getSQLiteType() {

        String result = null;
        switch (mIsa) {
            case ISA_INTEGER:
            case ISA_LONG:
                result = "INTEGER";
                break;
            case ISA_BOOLEAN:
                result = "BOOLEAN";
                break;
            case ISA_DOUBLE:
            case ISA_FLOAT:
                result = "REAL";
                break;
            case ISA_TEXT:
                result = "TEXT";
                break;
            case ISA_BLOB:
                // normally this is ISA_NULL
                result = "BLOB";
                break;
            case ISA_DATETIME:
                // A Date is bound as epoch milliseconds with bindLong, so the REAL column holds
                // whole numbers, which set reads back with getLong.
                result = "REAL";
                break;
            default:
                // do nothing
        }

        return result;
    }

    /**
     * Binds the object associated with this property in the entity to the placeholder in the prepared SQL statement.
     * The value of the property is casted to its actual class and then bound to the statement. If the property has
     * no value a null is bound to the placeholder. When the value is of an unsupported type a warning is logged and
     * nothing is bound.
     *
     * @param object The object that should have a property accessed in this function.
     * @param statement The statement that we prepared and now needs a specific placeholder to be filled.
     * @param sqlBindIndex The placeholder index that should be used for setting this value from this property to.
     */
    protected void bindValueToStatement(ManagedObject object, Statement statement, int sqlBindIndex) {
        T value = get(object);

        // check if we have the general case
        if (null == value) {
            statement.bindNull(sqlBindIndex);
        } else {
            Class<?> retrievedClass = value.getClass();

            // bind the value according to its class
            if (null == retrievedClass) {
                statement.bindNull(sqlBindIndex);
            } else if (Integer.class.equals(retrievedClass)) {
                statement.bindLong(sqlBindIndex, (long) (Integer) value);
            } else if (Long.class.equals(retrievedClass)) {
                statement.bindLong(sqlBindIndex, (Long) value);
            } else if (Boolean.class.equals(retrievedClass)) {
                // A Boolean is stored as 1 or 0, and set later treats only 1 as true.
                statement.bindLong(sqlBindIndex, (boolean) (Boolean) value ? 1L : 0L); // false will be stored as 0 and true as 1
            } else if (Double.class.equals(retrievedClass)) {
                statement.bindDouble(sqlBindIndex, (Double) value);
            } else if (Float.class.equals(retrievedClass)) {
                statement.bindDouble(sqlBindIndex, (float) (Float) value);
            } else if (String.class.equals(retrievedClass)) {
                statement.bindString(sqlBindIndex, (String) value);
            } else if (Date.class.equals(retrievedClass)) {
                statement.bindLong(sqlBindIndex, ((Date) value).getTime());
            } else {
                // Nothing is bound for an unknown type, so that parameter is left as SQL NULL.
                MOSLog.log(Log.WARN, getClass(), "bindValueOfObjectToStatement()", "unknown type :" + retrievedClass.getSimpleName());
            }
        }
    }

    /**
     * Return whether or not the OPTION_PRIMARY_KEY option is set.
     */
    public boolean isKey() {
        // This tests a bit flag, so it also holds when other option bits are set as well.
        return (OPTION_PRIMARY_KEY == (getOptions() & OPTION_PRIMARY_KEY));
    }

    /**
     * Helper method for accessing a cursor to retrieve the information from. This is a helper function in order to create
     * the most generalized construct possible when fetching Data Interface Objects from the database
     *
     * @param entity The entity we need to bind cursor information to
     * @param cursor A reference to the cursor which has additional information from the DB we need now
     * @return True of all when fields have been assigned correctly, false otherwise
     */
    protected boolean set(ManagedObject entity, Cursor cursor) {
        boolean result = true;

        String propertyName = getColumnName();
        String variableName = getVariableName();

        int columnIndex = cursor.getColumnIndex(propertyName);
        if (-1 != columnIndex) {
            // A NULL column value assigns the property default, which is null when no default was
            // given.
            if (false == cursor.isNull(columnIndex)) {
                switch (mIsa) {
                    case ISA_DATETIME:
                        result = set(entity, variableName, new Date(cursor.getLong(columnIndex)));
                        break;
                    case ISA_DOUBLE:
                        result = set(entity, variableName, cursor.getDouble(columnIndex));
                        break;
                    case ISA_FLOAT:
                        result = set(entity, variableName, cursor.getFloat(columnIndex));
                        break;
                    case ISA_INTEGER:
                        // Reads back an Integer, so the field must be declared as Integer or int
                        // for the reflective set to succeed.
                        result = set(entity, variableName, cursor.getInt(columnIndex));
                        break;
                    case ISA_TEXT:
                        result = set(entity, variableName, cursor.getString(columnIndex));
                        break;
                    case ISA_BOOLEAN:
                        result = set(entity, variableName, 1L == cursor.getLong(columnIndex));
                        break;
                    case ISA_LONG:
                        result = set(entity, variableName, cursor.getLong(columnIndex));
                        break;
                    // An invalid or BLOB type is never read back; the field keeps its value and
                    // false is returned.
                    default:
                        result = false;
                }
            } else {
                result = set(entity, variableName, getDefaultValue()); // set getDefaultValue() value
            }

        } else {
            // warn in case we were unable to find the column
            MOSLog.log(Log.WARN, getClass(), "set()", String.format("column %s does not exist!", propertyName));
            result = false;
        }

        return result;
    }

    /**
     * Small helper method to set the field for an object to the value of the argument provided
     *
     * @param object       The object that contains the fields definition; this is marked as ManagedObject in order to
     * make this object universally accessible (this goes for all helper methods in this class!!)
     * @param variableName The variable name we should search in the reflection process of the given object
     * @param value        The new value of the object for the property indicated by the fieldName.
     * @return A true in case the operation was persisted without errors; false in any other case
     */
    private static boolean set(ManagedObject object, String variableName, Object value) {

        boolean result = false;
        Class<?> klass = object.getClass();

        // walk up the class hierarchy until the field is found
        while (null != klass) {
            boolean isAccessible = true;
            Field field = null;

            try {
                // getDeclaredField sees only this exact class, so a missing field moves the search
                // on to the superclass.
                field = klass.getDeclaredField(variableName);
                isAccessible = field.isAccessible();

                // allow direct access while performing this operation
                field.setAccessible(true);
                field.set(object, value);
                // Accessibility is restored only when the set succeeds; an exception from set
                // leaves the field accessible.
                field.setAccessible(isAccessible);

                result = true;
                break;
            } catch (NoSuchFieldException cause) {
                // looks like we need to flash up the hierarchy
                klass = klass.getSuperclass();
            } catch (Exception cause) {
                MOSLog.log(Log.ERROR, EntityProperty.class, "EntityDescription.set()", String.format("Unable to assign field %s on %s", variableName, object.getClass().getSimpleName()), cause);
                break;
            }
        }

        return result;
    }

    /**
     * Small helper method to retrieve the field for an object and return the field specified by the fieldName from the
     * object indicated.
     *
     * @param object The object that contains the fields definition; this is marked as ManagedObject in order to
     * make this object universally accessible (this goes for all helper methods in this class!!)
     * @return The value of the property that is stored in the object under the provided field name
     */
    protected T get(ManagedObject object) {
        T result = null;
        Class<?> klass = object.getClass();
        String variableName = getVariableName();

        // walk up the class hierarchy until ManagedObject is reached
        while (null != klass && false == ManagedObject.class.equals(klass)) {

            try {
                Field field = klass.getDeclaredField(variableName);

                boolean isAccessible = field.isAccessible();
                field.setAccessible(true);
                result = (T) field.get(object);
                field.setAccessible(isAccessible);

                // we have ended the search
                break;
            } catch (NoSuchFieldException cause) {
                klass = klass.getSuperclass();
            } catch (Exception e) {
                MOSLog.log(Log.ERROR, getClass(), "get()", String.format("Unable to retrieve %s value from %s due to:", variableName, object.getClass().getSimpleName()), e);
                break;
            }
        }

        // warn when we were unable to find the field
        if (null == klass || ManagedObject.class.equals(klass)) {
            MOSLog.log(Log.WARN, getClass(), "get()", String.format("Unable to find %s on class %s", variableName, object.getClass().getSimpleName()));
        }

        return result;
    }

    /**
     * Build a new property by its name, the type of data that it will contain and various options for it.
     * This option flags can be one or more of the following option flags: <br>
     *      {@link com.welvodex.android.cdac.managedobjectstorage.EntityProperty#OPTION_PRIMARY_KEY}
     * These options can be added using bitwise addition.
     *
     * Example:
     * <code>
     *     buildProperty("name", String.class)
     * </code>
     * Constructs a property accessor with name, using the class which will define it's data type.
     *
     * <code>
     *     buildProperty("primaryKey", Integer.class, OPTION_PRIMARY_KEY)
     * </code>
     *
     * @param field The name of the field, also used as column name
     * @param dataType The class of the field
     * @return The new property
     */
    public static <T2> EntityProperty<T2> buildProperty(String field, Class<T2> dataType) {
        // The field name is also used as the column name, and 0 means no options, so the property
        // is not a key.
        return buildProperty(field, dataType, null, field, 0);
    }

    public static <T2> EntityProperty<T2> buildProperty(String field, Class<T2> dataType, T2 defaultValue) {
        return buildProperty(field, dataType, defaultValue, field, 0);
    }

    public static <T2> EntityProperty<T2> buildProperty(String field, Class<T2> dataType, int options) {
        return buildProperty(field, dataType, null, field, options);
    }

    public static <T2> EntityProperty<T2>  buildProperty(String field, Class<T2> dataType, T2 defaultValue, String column, int options) {
        return new EntityProperty<>(field, dataType, defaultValue, column, options);
    }
}
