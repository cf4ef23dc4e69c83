package com.welvodex.incrowd.android.framework.activity.loading;

import android.content.Context;

import androidx.annotation.CallSuper;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;

/**
 * Loading action that listens for updates of a data provider while it runs
 */

public class ProviderListenerAction<T extends DataProvider> extends LoadingAction {

    private final Class<T> mProviderClazz;

    public ProviderListenerAction(String name, Class<T> providerClazz) {
        super(name);

        mProviderClazz = providerClazz;
    }

    /**
     * Only forwards events, so subclasses override this class's onUpdate and onError instead.
     */
    Listener mUpdateListener = new Listener() {
        @Override
        public void onUpdate(DataProvider provider, UpdateArgs args) {
            ProviderListenerAction.this.onUpdate(provider, args);
        }

        @Override
        public void onError(DataProvider provider, IncrowdException error) {
            ProviderListenerAction.this.onError(provider, error);
        }
    };

    @Override
    @CallSuper
    public void start(Context c) {
        // The context is set before the listener is added, and subclasses must call through before
        // starting their load so no update is missed.
        super.start(c);

        // Register to receive the data
        getDataProvider().addUpdateListener(mUpdateListener);
    }

    @Override
    public void pause() {
        // Called from both finish() and stopQueue(), so the listener is removed whether the action
        // completed or was interrupted.
        getDataProvider().removeUpdateListener(mUpdateListener);
    }


    // </ Data Provider listener methods >

    @SuppressWarnings("unchecked") // Type safety has no influence here, the LoadingAction doesn't ever need to know the actual structure of the provider
    protected T getDataProvider() {
        return DataProviderHolder.getInstance().get(mProviderClazz);
    }

    /**
     * The default behaviour is to simply finish with the event. This means that as long as an implementation listens to
     * listener classes with this instance it should finish once it has done it's task.
     *
     * @param provider The provider that was updated
     * @param args     The arguments of the update
     */
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Any update finishes the action; subclasses narrow this when the provider sends updates
        // of several kinds.
        finish();
    }

    /**
     * Default implementation is to display a log stating what action failed. In addition we
     * want to finish the action so it can move on to the next task, and figured that remove
     * the listener to the data provider without the ready method. Worse case another attempt
     * will be done to get the data next time the {@link LoadingActivity#onResume()} is called
     *
     * @param provider The provider that reported the error
     * @param error    The error that occurred
     */
    public void onError(DataProvider provider, IncrowdException error) {
        DLog.w(TAG, getClass().getSimpleName() + ".onError()", error);
        // Finishing on error drops the listener and lets the queue move on; the data is only
        // loaded again if the action runs once more.
        finish();
    }
}
