package com.welvodex.incrowd.android.framework.activity.loading;

import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.fendevo.android.core.app.IncrowdException;

/**
 * Base class for events that loads a certain api resource
 */
public abstract class ApiLoadingAction extends LoadingAction {

    /**
     * The receiver only forwards results; the overridable onSuccess and onError of this action
     * decide when it finishes.
     */
    final BaseApiReceiver mCallback = new BaseApiReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            ApiLoadingAction.this.onSuccess(intent);
        }

        @Override
        public boolean onError(Intent intent, IncrowdException error) {
            ApiLoadingAction.this.onError(intent, error);
            // The receiver always gets false, whatever the action's own onError returns.
            return false;
        }
    };

    public ApiLoadingAction(String name) {
        super(name);
    }

    /**
     * Should be called by any implementations of this class to register the api receiver
     *
     * @param action Used intent action
     */
    protected void registerCallback(IntentFilter action) {
        // Only valid after start(), since getContext() is null before then.
        mCallback.register(getContext(), action);
    }

    @Override
    public void pause() {
        // Runs both from finish() and from the manager's stopQueue(), so the receiver is dropped
        // on completion and on activity pause alike.
        mCallback.unregister(getContext());
    }

    /**
     * This method is called if an api call has successfully finished calls finish()
     *
     * @param intent The result intent of the api call
     */
    public void onSuccess(Intent intent) {
        finish();
    }

    /**
     * This method is called if an api call finished with an error, calls finish()
     *
     * @param intent The result intent of the api call
     * @param error  The exception that occurred during the call
     */
    public boolean onError(Intent intent, IncrowdException error) {
        // The call to finish() must stay so the manager removes this action; without it the
        // loading screen never closes.
        finish();
        return false;
    }

}
