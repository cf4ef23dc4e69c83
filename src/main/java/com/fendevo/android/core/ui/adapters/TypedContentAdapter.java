/*
 * Lets callers replace an adapter's whole data set with one value of type T, as
 * SearchResultAdapter does with a list of results.
 */
package com.fendevo.android.core.ui.adapters;

public interface TypedContentAdapter<T>
{
    void setContent(T content);
}
