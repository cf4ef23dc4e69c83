/*
 * Runs a FetchRequest off the main thread as an AsyncTask and reports the resulting list through a
 * Callback. doInBackground performs the fetch and turns any exception into a stored
 * IncrowdException. onPostExecute runs on the main thread: it first notifies an optional
 * FinishedListener, then, unless the task was cancelled, routes to onError or onSuccess. Those two
 * methods also make the task itself a Callback that forwards to the wrapped one, so a subclass can
 * override them to adjust results.
 */
package com.fendevo.android.core.dataproviders.db;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;

import java.util.List;

public class AsyncFetch<T extends ManagedObject> extends AsyncTask<Void, Void, List<T>> implements Callback<List<T>> {
    private final FetchRequest<T> mRequest;
    private final Callback<List<T>> mCallback;
    private FinishedListener mListener;
    /**
     * Set during the background fetch and read afterwards; when it is non-null, the error path is
     * taken whatever list was returned.
     */
    private IncrowdException mException;

    public AsyncFetch(@NonNull FetchRequest<T> request, @NonNull Callback<List<T>> callback) {
        mRequest = request;
        mCallback = callback;
    }

    public void setFinishedListener(FinishedListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<T> doInBackground(Void... voids) {
        try {
            return mRequest.fetch();
        } catch (Exception e) {
            DLog.e(AsyncFetch.class.getSimpleName(), this.getClass().getSimpleName() + ".doInBackground()", e);
            // 13: database fetch failure
            setException(new IncrowdException(ErrorCodes.APP_UNDEFINED_SQL_ERROR, e));
        }

        // This line is reached only on failure; the null list is not passed on, because mException
        // is set by then.
        return null;
    }

    /**
     * Protected so a subclass can record an error; any non-null value sends onPostExecute to
     * onError.
     */
    protected void setException(IncrowdException e) {
        mException = e;
    }

    @Override
    protected final void onPostExecute(List<T> objects) {
        // The listener runs before the cancellation check, so it learns of completion even when
        // the callback is then skipped.
        if(mListener != null) {
            mListener.onFinished(AsyncFetch.this);
        }

        if(!isCancelled()) {
            if (mException != null) {
                onError(mException);
            } else {
                onSuccess(objects);
            }
        }
    }

    @Override
    public void onSuccess(List<T> data) {
        mCallback.onSuccess(data);
    }

    @Override
    public void onError(IncrowdException e) {
        mCallback.onError(e);
    }

    /**
     * Receives the finished task once its result is back, before the callback runs.
     */
    public interface FinishedListener {
        void onFinished(AsyncFetch fetch);
    }
}
