/*
 * Shared base for data providers that owns the application context, the update listeners and the
 * asynchronous fetches still running. start must run before isStarted reports true. Each fetch
 * registers this provider as its finished listener, so it leaves the task list when done. stop
 * drops the listeners, cancels every pending fetch and clears the context, after which isStarted
 * is false again.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProvider implements DataProvider, AsyncFetch.FinishedListener {
    private Context mContext = null;
    private List<AsyncFetch<?>> mFetchTask = new ArrayList<>();
    private List<Listener> mListeners = new ArrayList<>();

    @Override
    public void start(Context context) {
        // Only the application context is kept, so the provider does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean isStarted() {
        return mContext != null;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void stop() {
        mListeners.clear();

        // Cancelling from the last index down keeps the remaining indices valid if a cancel
        // removes its task through onFinished.
        for (int i = mFetchTask.size() - 1; i >= 0; i--)
            mFetchTask.get(i).cancel(true);

        mFetchTask.clear();
        mContext = null;
    }

    @Override
    public void addUpdateListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeUpdateListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onUpdateSuccess(Object source, UpdateArgs args) {
        // The size is read once, so a listener added during dispatch is not called this round.
        // Listeners always receive this provider as the source, not the source argument.
        for (int i = 0, len = mListeners.size(); i < len; i++) {
            mListeners.get(i).onUpdate(this, args);
        }
    }

    @Override
    public void onUpdateError(Object source, IncrowdException error) {
        for (int i = 0, len = mListeners.size(); i < len; i++) {
            mListeners.get(i).onError(this, error);
        }
    }

    protected CDICStorage getStorage() {
        return LibraryApp.getCurrent().getStorage();
    }

    protected <T extends ManagedObject> void startAsyncFetch(FetchRequest<T> fetchRequest, Callback<List<T>> callback) {
        AsyncFetch<T> task = new AsyncFetch<>(fetchRequest, callback);
        startAsyncFetchTask(task);
    }

    protected void startAsyncFetchTask(AsyncFetch<?> task) {
        task.setFinishedListener(this);
        mFetchTask.add(task);
        task.execute();
    }

    @Override
    public void onFinished(AsyncFetch fetch) {
        mFetchTask.remove(fetch);
    }
}
