/*
 * Wraps one service start request as a Runnable job that a manager runs on a worker thread. run()
 * passes the stored intent to the subclass's onHandleIntent and logs any interruption or
 * exception. In a finally block it then calls backgroundFinished, which by default reports the job
 * through ServiceJobManager.onJobFinished, so the manager hears of a job's end whether it returned
 * or threw. Jobs are ordered by start id through ServiceJobComparator.
 */
package com.welvodex.android.cdac.service;

import android.content.Intent;

import com.welvodex.android.cdac.utils.DLog;

import java.util.Comparator;
import java.util.Locale;

public abstract class ServiceJob implements Runnable {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Orders jobs by ascending start id. Two jobs with the same id compare equal, so a sorted map
     * keyed by this comparator holds only one of them.
     */
    public static final Comparator<ServiceJob> ServiceJobComparator = new Comparator<ServiceJob>() {
        @Override
        public int compare(ServiceJob lhs, ServiceJob rhs) {
            return lhs.mJobId.compareTo(rhs.mJobId);
        }
    };

    public interface ServiceJobManager {
        void onJobFinished(ServiceJob serviceJob);
    }

    /**
     * The service start id, boxed so the comparator can use Integer.compareTo.
     */
    private Integer mJobId;
    private Intent mJobIntent;
    private ServiceJobManager mManager;

    protected ServiceJob(ServiceJobManager manager, int startId, Intent intent) {
        mManager = manager;
        mJobId = startId;
        mJobIntent = intent;
    }

    public Integer getJobId() {
        return mJobId;
    }

    public ServiceJobManager getJobManager() {
        return  mManager;
    }

    public Intent getJobIntent() {
        return mJobIntent;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s[%d]:%s", getClass().getSimpleName(), mJobId, mJobIntent);
    }

    @Override
    public void run() {
        try {
            // A pending interrupt becomes an InterruptedException, so a job cancelled before it
            // starts skips its work but still reaches the finally block and reports finished.
            if (true == Thread.interrupted()) {
                throw new InterruptedException();
            }

            onHandleIntent(mJobIntent);

        } catch (InterruptedException interruptedException) {
            DLog.w(TAG, getClass().getSimpleName() + ".run() interrupted " + this, interruptedException);
        } catch (Exception exception) {
            DLog.w(TAG, getClass().getSimpleName() + ".run() " + this + " crashed unexpected!", exception);
        } finally {
            backgroundFinished();
            // Clears any interrupt left over from this job so it does not carry into the next task
            // run on the same pooled thread.
            Thread.interrupted(); // clears the flag
        }
    }

    protected abstract void onHandleIntent(Intent intent) throws InterruptedException;

    /**
     * Runs on the worker thread. The manager must accept calls from that thread.
     */
    protected void backgroundFinished() {
        mManager.onJobFinished(this);
    }
}
