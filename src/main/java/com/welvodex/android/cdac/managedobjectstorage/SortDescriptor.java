/*
 * Names one sort column and its direction for a fetch.
 */
package com.welvodex.android.cdac.managedobjectstorage;

/**
 * One ORDER BY term of a FetchRequest: a column and its direction (0 ascending, anything else descending).
 */
public class SortDescriptor {

    final String mColumnName;
    /**
     * Both fields are package-private and final, read by the storage classes that build the query.
     */
    final int mSort;

    public SortDescriptor(String columnName, int sort) {
        mColumnName = columnName;
        mSort = sort;
    }
}
