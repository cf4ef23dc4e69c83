package com.fendevo.android.core.dataproviders.processor;

import android.content.Context;

/**
 * Something that stores a job's response; started with the user's storage and stopped at logout.
 */
public interface DataProcessor {

    boolean isStarted();
    void start(Context context);
    void stop();
}
