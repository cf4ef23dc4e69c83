package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a query for entities of a single class. In order to construct one of these queries you may use the
 * FetchRequest.Builder which provides the full functionality of a single FetchRequest instance.
 */
public class FetchRequest<T extends ManagedObject> {

    /**
     * Maps the query limit of this instance when no limit is required -1 is set as value. When a positive integer
     * is filled in it equals the maximum number of rows returned from the data set
     */
    private int mFetchLimit = -1;

    /**
     * Sort descriptors define how the result will be sorted
     */
    private List<SortDescriptor> mSortDescriptors = null;

    /**
     * This defines the actual WHERE clause which is inserted in the WHERE section of the query. It should not contain
     * the WHERE keyword.
     */
    private String mPredicateString = null;

    /**
     * This is the list of arguments of the predicate. An empty array may be provided if the predicate does not require
     * replacements via ?'s
     */
    private String[] mPredicateArguments = null;

    /**
     * Our manager for this data object. Used to give get access to derived entity information
     */
    private final ManagedObjectStorage mMos;

    /**
     * The entity that we are looking for in this dataSet
     */
    private final Class <T> mEntityClass;

    /**
     * Reads the content of the database using this FetchRequest's criteria that are potentially defined.
     *
     * @return The fetched entities, or null when no cursor could be obtained
     */
    public List<T> fetch() {
        EntityDescription entityDescription = mMos.getEntityDescription(mEntityClass);
        String tableName = entityDescription.getTableName();
        final List<T> result;

        // The predicate and its arguments go into the query unchanged, and a limit of 0 or below
        // turns into no LIMIT clause at all.
        Cursor cursor = mMos.query(false,
                tableName,
                null,
                mPredicateString,
                mPredicateArguments,
                null,
                null,
                getOrderByString(),
                mFetchLimit > 0 ? Integer.toString(mFetchLimit) : null);

        // abort operation on failure
        if (null == cursor) {
            MOSLog.log(Log.INFO, getClass(), "fetch()", "No usable cursor returned!");
            // Null, not an empty list, means the query failed or the storage was closed; callers
            // must tell the two apart.
            return null;
        } else {
            result = new ArrayList<>();

            // populate data object
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ManagedObject object = entityDescription.createEntityFromCursor(cursor);
                    // Rows that cannot be turned into an object are dropped, so the result can be
                    // shorter than the cursor count.
                    if(null != object) {
                        result.add((T)object);
                    }
                } while (true == cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Construct the ORDER BY part of the query according to the sort descriptors provided.
     *
     * @return A string that may be inserted in the query or null when no descriptors are available
     */
    private String getOrderByString() {

        String result = null;

        if (null != mSortDescriptors) {
            EntityDescription description = mMos.getEntityDescription(mEntityClass);
            List<String> sortings = new ArrayList<>();

            for (SortDescriptor sort : mSortDescriptors) {
                // The lookup is by column name, not variable name, because the property map is
                // keyed by column.
                EntityProperty<?> property = description.getProperties().get(sort.mColumnName);

                // only use properties that are part of this description
                if (null != property) {
                    // A mSort of 0 sorts ascending and any other value sorts descending; column
                    // names are not back-quoted here, unlike elsewhere.
                    sortings.add(String.format("%s %s", property.getColumnName(), (0 == sort.mSort ? "ASC" : "DESC")));
                } else {
                    MOSLog.log(Log.INFO, getClass(), "getOrderByString()", String.format("column %s not found in %s", sort.mColumnName, description.getTableName()));
                }
            }

            // If every descriptor is unknown this gives an empty string rather than null.
            result = TextUtils.join(", ", sortings);
        }

        return result;
    }

    /**
     * This constructor must only be called by the builder method
     */
    private FetchRequest(Class<T> klass, ManagedObjectStorage mos) {
        mEntityClass = klass;
        mMos = mos;
    }

    /**
     * By using the builder method you can construct a valid query to fetch results from the data store.
     */
    public static class Builder<T2 extends ManagedObject> {

        private final FetchRequest<T2> mFetchRequest;

        public Builder(Class<T2> managedClass, ManagedObjectStorage mos) {
            mFetchRequest = new FetchRequest<>(managedClass, mos);
        }

        /**
         * Set the number of rows that are to be returned by the query that will be used for this
         * instance. Use -1 for having no limit. Any other number smaller than 1 will be truncated
         * to -1.
         *
         * @param limit The maximum number of rows the result dataset should return
         * @return This builder instance
         */
        public Builder<T2> setFetchLimit(int limit) {
            if (limit < 1) {
                // 0 and every negative value become -1, which fetch leaves out of the query as no
                // limit.
                limit = -1;
            }
            mFetchRequest.mFetchLimit = limit;

            return this;
        }

        /**
         * Adds a sort descriptor to the set of sort descriptors that will be used to order the result set.
         *
         * @param descriptor The descriptor that adds ordering to the query.
         * @return This builder instance
         */
        public Builder<T2> addSortDescriptor(SortDescriptor descriptor) {

            if (null == mFetchRequest.mSortDescriptors) {
                mFetchRequest.mSortDescriptors = new ArrayList<>();
            }
            mFetchRequest.mSortDescriptors.add(descriptor);

            return this;
        }

        /**
         * Set the predicate that defines the WHERE clause of the query that is constructed in the end.
         * Pass the predicate string without the WHERE keyword. Every "?" in the predicate has a
         * matching string argument (without any wrapping like quotes) holding the value that needs
         * to be passed on.
         * <p>
         * <b>!Warning!</b> all numeric types must be converted to their string alternative before passing these
         * to the Builder instance.
         * <code>
         *     ...
         *     setPredicate("id = ?", "8")
         *     ...
         * </code>
         *
         * @param predicate  The predicate string that needs arguments and / or statements
         * 
         * @param arguments The arguments in order of use that need to be matched against the conditions specified
         *                   in the predicate string.
         * @return This builder instance
         */
        public Builder<T2> setPredicate(String predicate, String... arguments) {

            // set up the values for this predicate
            mFetchRequest.mPredicateArguments = arguments;
            mFetchRequest.mPredicateString = predicate;

            return this;
        }

        /**
         * Return the fetch request that will be constructed using the builder. Do not call this method twice since the
         * FetchRequest instance will handed out as reference making all adjustments that take place after this call
         * visible on the yet not completed dataset.
         *
         * @return The constructed FetchRequest instance
         */
        public FetchRequest<T2> build() {
            // The same instance is returned on every call, so later builder calls also change
            // requests that were already built.
            return mFetchRequest;
        }
    }
}
