/*
 * Base receiver for job result broadcasts. onReceive reads the ApiJobResult from the intent and
 * calls the matching callback; for Error, it builds the exception from the intent. Registration
 * goes through LocalBroadcastManager, so only in-process broadcasts arrive.
 */
package com.fendevo.android.core.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevo.android.core.app.IncrowdException;

public abstract class CallbackReceiver extends BroadcastReceiver {
	public abstract void onSuccess(Intent intent);
	public abstract void onError(Intent intent, IncrowdException e);

	/**
	 * Cancelled and progress results are optional and ignored unless overridden.
	 */
	public void onCancelled(Intent intent) {}
	public void onProgress(Intent intent) {}
	
	public void register(Context context, IntentFilter filter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}
	
	public void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent with no result extra counts as Error, so onError runs.
		ApiJobResult result = ApiJobResult.getResultFromIntent(intent);
		
		switch(result) {
		case Ok:
			onSuccess(intent);
			break;
			
		case ProgressUpdate:
			onProgress(intent);
			break;
			
		case Cancelled:
			onCancelled(intent);
			break;
			
		case Error:
			onError(intent, IncrowdException.fromIntent(intent));
			break;
		
		default:
			break;
		}
	}
}
