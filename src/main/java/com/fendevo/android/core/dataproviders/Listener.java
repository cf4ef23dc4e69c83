/*
 * Receives update results and errors from a DataProvider, which is passed along as the source.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.app.IncrowdException;

public interface Listener {
	void onUpdate(DataProvider provider, UpdateArgs args);
	void onError(DataProvider provider, IncrowdException e);
}
