/*
 * Runs a FetchRequest on the loader's background thread and delivers the list of entities.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads the result of a FetchRequest in the background.
 */
public class ManagedObjectLoader<T extends ManagedObject> extends AsyncTaskLoader<List<T>> {

    private final FetchRequest<T> mRequest;

    public ManagedObjectLoader(Context context, FetchRequest<T> request) {
        super(context);
        mRequest = request;
    }

    @Override
    protected void onStartLoading() {
        // Loads on every start with no cached result, so each start queries the storage again.
        forceLoad();
    }

    @Override
    public List<T> loadInBackground() {
        return fetchData();
    }

    /**
     * Runs on the background thread. Subclasses can override it to change what is fetched.
     */
    protected List<T> fetchData() {
        return mRequest.fetch();
    }
}
