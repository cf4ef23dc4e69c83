/*
 * Receiver for callers that only handle failures; success is ignored.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

public abstract class ErrorCallbackReceiver extends CallbackReceiver {

	@Override
	public void onSuccess(Intent intent) {}
}
