/*
 * Asks the API for an in-app status message whenever a screen attaches and passes a non-null
 * result to that screen. The answer comes back as a broadcast received by mInAppStatusReceiver,
 * which is registered only while a screen is attached. Failures go to the shared handleError.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.StatusMessagePresenter;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;

public class StatusMessagePresenterImpl extends BasePresenter<StatusMessageScreen> implements StatusMessagePresenter {
    private CallbackReceiver mInAppStatusReceiver = new CallbackReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            // The message is read from a serializable extra; a missing extra gives null, which
            // handleStatusMessage ignores.
            StatusMessageApiResponses.StatusMessage message = (StatusMessageApiResponses.StatusMessage) intent.getSerializableExtra("incrowd.intent.extra.in_app_status");
            handleStatusMessage(message);
        }

        @Override
        public void onError(Intent intent, IncrowdException exception) {
            handleError(exception);
        }
    };

    @Override
    public void attachScreen(@NonNull StatusMessageScreen screen) {
        super.attachScreen(screen);
        // The receiver is registered before startCheck sends the request, so the callback
        // broadcast is not missed.
        mInAppStatusReceiver.register(LibraryApp.getCurrent(), new IntentFilter("api.StatusMessageGetJob.JOB_CALLBACK"));
        startCheck();
    }

    @Override
    public void detachScreen() {
        // Unregistered before the base detach, so no callback arrives while the screen is being
        // removed.
        mInAppStatusReceiver.unregister(LibraryApp.getCurrent());
        super.detachScreen();
    }

    public void startCheck() {
        APIServiceHelper.getStatusMessage(LibraryApp.getCurrent());
    }

    protected void handleStatusMessage(StatusMessageApiResponses.StatusMessage message) {
        // A message that arrives with no screen attached is dropped, not kept for a later attach.
        if (isScreenAttached() && message != null) {
            getScreen().onStatusMessage(message);
        }
    }
}
