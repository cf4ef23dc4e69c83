/*
 * Counts quick clicks by the uptime clock and calls the subclass's onMultiClick on the click that
 * completes the series.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that fires onMultiClick once a given number of clicks came in a row, each within
 * the interval of the one before. A slower click starts the count again.
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private final int mClicks;
    private final long mIntervalMs;

    private int mCount = 0;
    private long mLastClickTime = 0;

    public MultiClickListener(final int clicks, final long intervalMs) {
        mClicks = clicks;
        mIntervalMs = intervalMs;
    }

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(final View v) {
        long now = SystemClock.uptimeMillis();
        // A count of 0 means a series has just fired or never started. With 3 clicks and 500 ms,
        // clicks at 0, 300 and 900 ms count 1, 2, then 1 again, because 600 ms passed between the
        // last two.
        if (0 == mCount || now - mLastClickTime > mIntervalMs) {
            mCount = 1;
        } else {
            mCount++;
        }
        mLastClickTime = now;

        if (mCount >= mClicks) {
            // The count is reset before the callback, so the next click starts a new series; a
            // clicks value of 1 or less fires on every click.
            mCount = 0;
            onMultiClick(v);
        }
    }
}
