/*
 * Base Android Service that turns each start command into a ServiceJob built by the subclass's
 * createServiceJob and runs it on a thread pool. Start and finish events both pass through a
 * Handler created in onCreate on the main thread, so mJobsReady, a map from jobs sorted by start
 * id to a done flag, is changed only on that thread. When a job finishes, the service calls
 * stopSelf(startId) for each leading finished job in id order, up to the first job still
 * unfinished, so start ids are released in ascending order. onDestroy stops the pool with
 * shutdownNow.
 */
package com.welvodex.android.cdac.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welvodex.android.cdac.utils.DLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadedJobService extends Service implements ServiceJob.ServiceJobManager {
    public static final String TAG = "ThreadedJobService";

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final int KEEP_ALIVE_TIME = 1;

    private static final int START_JOB  = 1;
    private static final int JOB_FINISHED = 2;

    private Handler mHandler;
    private ThreadPoolExecutor mGeneralThreadPool;
    private BlockingQueue<Runnable> mGeneralWorkQueue;
    /**
     * Maps each job, keyed by start id, to false while it is queued or running and to true once it
     * has finished.
     */
    private ConcurrentSkipListMap<ServiceJob, Boolean> mJobsReady = new ConcurrentSkipListMap<ServiceJob, Boolean>(ServiceJob.ServiceJobComparator);

    private final int CORE_POOL_SIZE;
    private final int MAX_CORE_POOL_SIZE;

    public ThreadedJobService() {
        // The default pool has one core thread per processor and a maximum of two more. For
        // example, 4 processors give 4 core and 6 maximum threads.
        this(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors() + 2);
        DLog.d(TAG, getClass().getSimpleName() + ".constructor() cores:" + Runtime.getRuntime().availableProcessors());
    }

    public ThreadedJobService(int corePoolSize) {
        this(corePoolSize, corePoolSize);
    }

    public ThreadedJobService(int corePoolSize, int maxPoolSize) {
        CORE_POOL_SIZE = corePoolSize;
        MAX_CORE_POOL_SIZE = maxPoolSize;
    }


    @Override
    public void onCreate() {
        DLog.i(TAG, getClass().getSimpleName() + ".onCreate() starting service");

        // Queue for holding tasks to be executed.
        mGeneralWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Threads above the core size end after one second idle. Queued jobs wait in the unbounded
        // mGeneralWorkQueue.
        mGeneralThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_CORE_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mGeneralWorkQueue);
        // Created without a Looper, so the callback runs on the thread that calls onCreate, the
        // main thread.
        mHandler = new Handler(mHandlerCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i(TAG, getClass().getSimpleName() + ".onStartCommand() startId:" + startId + " intent:" + intent);
        ServiceJob job = createServiceJob(intent, startId);
        // The job is not run here. Posting it keeps registration in mJobsReady in message order
        // with the finish events.
        mHandler.obtainMessage(START_JOB, job).sendToTarget();
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if it
        // is killed before stopSelf covers this start id.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        DLog.i(TAG, getClass().getSimpleName() + ".onDestroy() shutting down service");
        cancelAllJobs();
    }


    abstract protected ServiceJob createServiceJob(Intent intent, int startId);


    private void cancelAllJobs() {
        //canceling all asap...
        List<Runnable> leftOvers = mGeneralThreadPool.shutdownNow();

        DLog.d(TAG, getClass().getSimpleName() + ".cancelAll() leftOvers:" + leftOvers);
    }

    @Override
    public void onJobFinished(ServiceJob serviceJob) {
        DLog.i(TAG, getClass().getSimpleName() + ".onJobFinished() startId:" + serviceJob.getJobId());
        // Called from a worker thread. Posting moves the bookkeeping back to the handler's thread.
        mHandler.obtainMessage(JOB_FINISHED, serviceJob).sendToTarget();
    }

    Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            final ServiceJob job = (ServiceJob) msg.obj;

            switch (msg.what) {
                case JOB_FINISHED: {
                    // Marks the job done, then walks the jobs in id order, calling stopSelf for
                    // each finished one until the first unfinished one. Example: with ids 1, 2 and
                    // 3, if 2 finishes while 1 runs, the walk stops at 1 at once. When 1 finishes,
                    // stopSelf(1) and stopSelf(2) are called and the walk stops at 3.
                    mJobsReady.put(job, true);
                    ServiceJob notReady = null;
                    Iterator<Map.Entry<ServiceJob, Boolean>> entryIterator = mJobsReady.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<ServiceJob, Boolean> entry = entryIterator.next();
                        if (false == entry.getValue()) {
                            // we found one...
                            notReady = entry.getKey();
                            break;
                        } else {
                            // this job is done, let the system know its start id may be stopped
                            stopSelf(entry.getKey().getJobId());
                        }
                    }

                    // Drops the leading entries already passed to stopSelf and keeps the first
                    // unfinished job and everything after it. When every job is finished, notReady
                    // stays null and this loop does not run.
                    if (notReady != null) {
                        for (Iterator<ServiceJob> it = mJobsReady.keySet().iterator(); it.hasNext(); ) {
                            ServiceJob curJob = it.next();
                            // Compares by identity against the exact object found in the walk
                            // above.
                            if (notReady == curJob) {
                                break; // stop here, this has not been executed yet and might be pending
                            }
                            it.remove(); // if we are here we are executed and waiting to be cleared...
                        }
                    }
                    break;
                }
                case START_JOB: {
                    // Entered as unfinished before execute, so the entry exists before this job
                    // can post its finish message.
                    mJobsReady.put(job, false);
                    mGeneralThreadPool.execute(job);
                    break;
                }
                default:
                    handled = false;
            }

            return handled;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind get no binder. The service is driven only through start commands.
        return null;
    }
}
