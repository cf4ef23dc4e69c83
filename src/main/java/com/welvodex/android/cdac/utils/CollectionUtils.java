/*
 * Null-tolerant list helpers. None of them copies its input, so writes through the list nullSafe
 * returns reach the caller's list.
 */
package com.welvodex.android.cdac.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /**
     * The first element, or null for a null or empty list.
     */
    public static <T> T first(List<T> list) {
        // A null result also comes from a list whose first element is null, so null does not prove
        // the list was empty.
        if (null == list || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * The last element, or null for a null or empty list.
     */
    public static <T> T last(List<T> list) {
        if (null == list || list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * The list itself, or a new mutable empty list for null.
     */
    public static <T> List<T> nullSafe(List<T> list) {
        return null == list ? new ArrayList<T>() : list;
    }
}
