/*
 * Common contract for every provider here: a start and stop lifecycle tied to a Context, and
 * registration of Listener objects for update results and errors.
 */
package com.fendevo.android.core.dataproviders;

import android.content.Context;

import com.fendevo.android.core.app.IncrowdException;

public interface DataProvider {
    String TAG = "DataProvider";
    boolean isStarted();
    void start(Context context);
    void stop();

    void addUpdateListener(Listener listener);
    void removeUpdateListener(Listener listener);

    /**
     * These two methods take the same argument pairs as the two Listener methods, with the source
     * passed as a plain Object.
     */
    void onUpdateSuccess(Object source, UpdateArgs args);
    void onUpdateError(Object source, IncrowdException e);
}
