/*
 * Job outcomes, carried in result intents by ordinal, so constant order matters.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

public enum ApiJobResult {
	Ok,
	ProgressUpdate,
	Cancelled,
	Error;
	
	public static final String EXTRA_RESULT = "api.servicejobs.EXTRA_RESULT";
	
	public static ApiJobResult getResultFromIntent(Intent intent) {
		// A missing extra reads as Error.
		return ApiJobResult.values()[intent.getIntExtra(ApiJobResult.EXTRA_RESULT, Error.ordinal())];
	}
}
