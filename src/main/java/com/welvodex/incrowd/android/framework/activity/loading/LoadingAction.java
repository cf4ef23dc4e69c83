package com.welvodex.incrowd.android.framework.activity.loading;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CallSuper;

/**
 * Base class for events during the loading process of the {@link LoadingActivity}
 */

public class LoadingAction {

    public static final String TAG = "Loading";

    /** Used to process the status of this action, send to the {@link LoadingActionManager} */
    LoadingActionListener mListener;
    /** Needed for various actions and gets automatically populated when {@link #start(Context)} is called */
    private Context mContext;
    private String mActionName;

    public LoadingAction(String name) {
        mActionName = name;
    }

    public void setListener(LoadingActionListener listener) {
        mListener = listener;
    }

    public LoadingActionListener getListener() {
        return mListener;
    }

    public String getName() {
        return mActionName;
    }

    /**
     * This method will be called when the the loading event should start. Should be used
     * by implementations to determine if the task at hand is immediately complete (eg. cache data present) or requires additional
     * actions (eg. api request, dialog)
     *
     * @param c The context used to perform certain actions
     */
    @CallSuper
    public void start(Context c) {
        // Subclasses must call through so that getContext() is non-null for the rest of the run.
        mContext = c;
    }

    /**
     * Retrieve the context used for this action, might be null is the acion is not (yet) started
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * This method should be called by inheriting types when the operation has finished, calling this method has the
     * following effect(s):
     * <ul>
     * <li>Call {@link #pause()} </li>
     * <li>Call {@link LoadingActionListener#onActionComplete(LoadingAction)} </li>
     * <li>Removes context and listener </li>
     * </ul>
     */
    public void finish() {
        // pause() runs first so listeners are detached while the context is still set, because
        // subclasses use getContext() in pause().
        pause();

        // Throws a NullPointerException if the action was never started by the manager or has
        // already finished, since the listener is null then.
        mListener.onActionComplete(this);
        // Context is/ was no longer required
        mContext = null;
        // Ensure we don't leak the listener
        mListener = null;
    }

    /**
     * This method is called close any loose ends when this action is paused.
     * Eg. this method should remove listeners and other threads
     */
    public void pause() { }

    @Override
    public String toString() {
        // An empty or null name falls back to the default object string in the log lines.
        return TextUtils.isEmpty(mActionName) ? super.toString() : mActionName;
    }

    /**
     * Interface used by the action to communicate that even is finished
     */
    public interface LoadingActionListener {

        /**
         * Add another action that should be run by the listener.
         *
         * @param event  The action to add
         */
        void addAction(LoadingAction event);

        /**
         * Notify the listener that a specific event has finished. Remove it from the list of running events
         *
         * @param event  The event that has finished
         */
        void onActionComplete(LoadingAction event);

    }
}
