package com.welvodex.incrowd.android.framework.activity.loading;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for the {@link LoadingActivity} to configure and keep track of what actions it needs to perform
 */
public class LoadingActionManager implements LoadingAction.LoadingActionListener {

    /** Context used for performing actions */
    private LoadingActivity mActivity;
    /** Listener that will be informed when the queue is finished */
    private OnFinished mFinishedListener;
    /** Currently running actions */
    private List<LoadingAction> mRunningActions = new ArrayList<>();
    /** Actions that have been scheduled to run, once the queue starts */
    private List<LoadingAction> mScheduledActions = new ArrayList<>();
    /** Flag to indicate that the queue has started and running */
    private boolean mRunningQueue = false;

    /**
     * The activity is handed to every action as its start context.
     */
    LoadingActionManager(LoadingActivity activity, OnFinished onFinished) {
        mActivity = activity;
        mFinishedListener = onFinished;
    }

    /**
     * Starts the queue allowing scheduled action to start. If there are none scheduled but the
     * queue is still running nothing will happen
     * </p>
     * This should be called in the AppCompatActivity#onResume() to ensure that the queue starts
     * when the OS allows it
     */
    public void startQueue() {
        // No actions to be started, nothing to do
        if (true == mRunningQueue && mScheduledActions.size() == 0) {
            // A queue that is not running always starts, even with nothing scheduled, so the
            // running flag is set on the first resume.
            return;
        }

        mRunningQueue = true;
        startScheduledActions();
    }

    /**
     * Iterates over all scheduled actions, removing them from the list and starting them
     */
    private void startScheduledActions() {
        // Before the first startQueue(), added actions stay scheduled; an action added while
        // running starts at once.
        if (true == mRunningQueue) {
            // Create a copy of the list to prevent issues where actions might schedule itself
            for (LoadingAction action : new ArrayList<>(mScheduledActions)) {
                // Skip actions already taken off the list by a nested start
                if (!mScheduledActions.remove(action)) {
                    continue;
                }
                mRunningActions.add(action);
                action.setListener(this);
                action.start(mActivity);
            }
            // Clear the original full list to prevent running 'old' actions
            mScheduledActions.clear();
        }
    }

    /**
     * Stops the current queue and cancels any actions that are currently running
     * </p>
     * This should be called in the AppCompatActivity#onPause() to prevent the queue from
     * running minimized
     */
    public void stopQueue() {
        // Nothing scheduled or running, exit immediately
        if (!mRunningQueue && mRunningActions.size() == 0) {
            return;
        }

        // Put running actions back onto the scheduled list for the next start
        for (LoadingAction action : new ArrayList<>(mRunningActions)) {
            // Paused actions are rescheduled and restart from start() on the next resume, so a
            // request in flight is sent again.
            mScheduledActions.add(action);
            // Clean-up any loose ends
            action.pause();
        }
        mRunningActions.clear();

        mRunningQueue = false;
    }

    /**
     * Removes an action from the entire queue, both queued and running state. If the last action
     * is removed this manager will call {@link OnFinished#onAllFinished(LoadingActionManager)}
     *
     * @param action The action to remove from the queue
     */
    public void removeAction(LoadingAction action) {
        // A placeholder that was never started is removed from the scheduled list.
        mRunningActions.remove(action);
        mScheduledActions.remove(action);

        DLog.d(LoadingAction.TAG, getClass().getSimpleName() + ".removeAction() action:" + action + " remaining:" + mRunningActions.size() + " running , " + mScheduledActions.size() + " scheduled");

        // All actions have run completed
        if (mRunningActions.size() == 0 && mScheduledActions.size() == 0) {
            DLog.d(LoadingAction.TAG, getClass().getSimpleName() + ".removeAction() all actions finished");
            // Fires each time both lists become empty, including after removing an action that was
            // not queued at all.
            mFinishedListener.onAllFinished(this);
        } else {
            DLog.d(LoadingAction.TAG, getClass().getSimpleName() + ".removeAction() remaining:" + mRunningActions + "\tscheduled:" + mScheduledActions);
        }
    }

    /**
     * Add another loading action to the queue, if the queue is currently running it will execute immediately
     *
     * @param event The action to add
     */
    @Override
    public void addAction(LoadingAction event) {
        mScheduledActions.add(event);
        // Queue has started, allow event to run
        startScheduledActions();
    }

    /**
     * Add a placeholder 'action' to the queue to indicate a certain loading needs to happen during
     * the OS lifecycle
     * </p>
     * Should remove this again with {@link #removeAction(String)} when the process finishes
     *
     * @param name The name/ placeholder to examine later on
     */
    public void addAction(@NonNull String name) {
        // A placeholder does nothing on start() and only completes through removeAction(String),
        // which keeps the queue from finishing until then.
        addAction(new PlaceholderAction(name));
    }

    /**
     * Removes an action from the running/ scheduled list. See {@link #removeAction(LoadingAction)}
     *
     * @param name The name of the action to remove to queue
     */
    public void removeAction(@NonNull String name) {
        LoadingAction action;
        // Iterate over list is reverse order to ensure the concurrent modification error does no occur
        for (int index = mRunningActions.size(); index > 0; index--) {
            action = mRunningActions.get(index - 1);
            if (name.equalsIgnoreCase(action.getName())) {
                removeAction(action);
            }
        }

        for (int index = mScheduledActions.size(); index > 0; index--) {
            action = mScheduledActions.get(index - 1);
            if (name.equalsIgnoreCase(action.getName())) {
                removeAction(action);
            }
        }
    }

    @Override
    public void onActionComplete(LoadingAction event) {
        // This is called from finish(), which removes the action from both lists.
        removeAction(event);
    }

    /**
     * Empty task that can be used to have as placeholder to indicate that a certain process is running
     */
    public static class PlaceholderAction extends LoadingAction {

        public PlaceholderAction(String name) {
            super(name);
        }

    }

    /** Listener interface to indicate when all loading actions has finished. */
    public interface OnFinished {

        /**
         * Callback to indicate that all the actions in this manager has finished
         *
         * @param manager The manager that completed all actions
         */
        void onAllFinished(LoadingActionManager manager);

    }

}
