/*
 * Receives local broadcasts that carry an API job outcome and routes each one to a callback based
 * on the result read from the intent: success, progress, error (with the exception rebuilt from
 * the same intent) or cancellation. Subclasses must implement success and error, while progress
 * and cancellation default to doing nothing.
 */
package com.welvodex.incrowd.android.framework.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevo.android.core.api.ApiJobResult;
import com.fendevo.android.core.app.IncrowdException;

public abstract class BaseApiReceiver extends BroadcastReceiver {

    public void register(Context context, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A result that matches none of the four values falls through every branch, so no callback
        // runs for it.
        ApiJobResult result = ApiJobResult.getResultFromIntent(intent);
        if (ApiJobResult.Ok == result) {
            onSuccess(intent);
        } else if (ApiJobResult.ProgressUpdate == result) {
            onProgress(intent);
        } else if (ApiJobResult.Error == result) {
            onError(intent, IncrowdException.fromIntent(intent));
        } else if (ApiJobResult.Cancelled == result) {
            onCancelled(intent);
        }
    }

    public abstract void onSuccess(Intent jobIntent);

    public void onProgress(Intent jobIntent) {}

    public void onCancelled(Intent jobIntent) {}

    public abstract boolean onError(Intent jobIntent, IncrowdException apiException);
}
