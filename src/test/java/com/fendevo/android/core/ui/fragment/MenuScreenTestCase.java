package com.fendevo.android.core.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.welvodex.incrowd.android.AppTestCase;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Reaches the content screens as a user does: the home screen's list rows and the rows of the
 * screens opened from them.
 */
public abstract class MenuScreenTestCase extends AppTestCase {

    /**
     * Runs the providers' storage fetches (AsyncTasks) when they start, so their results are
     * waiting on the main looper like the job broadcasts.
     */
    @Before
    public void fetchInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The fragment shown in the content frame. */
    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the first row of the shown screen's list whose texts contain the given text. */
    protected void tapRow(FragmentActivity activity, int listId, String text) throws Exception {
        AdapterView<?> list = shown(activity).getView().findViewById(listId);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (screenText(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                runJobs();
                return;
            }
        }
        throw new AssertionError("No row '" + text + "' in:\n" + screenText(list));
    }

    protected void tapRow(FragmentActivity activity, String text) throws Exception {
        tapRow(activity, R.id.list, text);
    }
}
