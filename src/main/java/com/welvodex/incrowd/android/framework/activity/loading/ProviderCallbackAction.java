package com.welvodex.incrowd.android.framework.activity.loading;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;

/**
 * Implementation of the {@link LoadingAction} used for most actions running on data providers
 */

public abstract class ProviderCallbackAction<E> extends LoadingAction implements Callback<E> {

    public ProviderCallbackAction(String name) {
        super(name);
    }

    @Override
    final public void onSuccess(E result) {
        // Don't start processing if we had been finished
        if (getContext() == null) {
            return;
        }

        onSuccess2(result);
        // finish() runs after onSuccess2, so onSuccess2 may still use getContext().
        finish();
    }

    /**
     * This method is will be called on success, the simplified version of {@link Callback#onSuccess(Object)}. Simply does not require the
     * additional checks on {@link #getContext()} and {@link #onSuccess(Object)} and {@link #finish()} of those methods respectively
     *
     * @param result The result of the data provider that triggered the callback
     */
    public abstract void onSuccess2(E result);

    @Override
    public void onError(IncrowdException error) {
        DLog.w(TAG, getClass().getSimpleName() + ".onError()", error);
        // Errors still finish the action so a failed load does not block the rest of the queue.
        finish();
    }

}
