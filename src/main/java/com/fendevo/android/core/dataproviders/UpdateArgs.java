/*
 * Base type for the update payloads that are passed to listeners.
 */
package com.fendevo.android.core.dataproviders;

public interface UpdateArgs {
	/**
	 * Shared empty instance for updates that carry no data.
	 */
	UpdateArgs EMPTY = new UpdateArgs() {};
}
