/*
 * Shared base for the data processors: it records the application once start is called and hands
 * out the app's storage. It also delivers a ProcessorUpdate to its data provider on the thread
 * that constructed the processor. sendUpdate runs the update at once on that thread and posts it
 * through a Handler from any other thread. Updates are delivered only between start and stop.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import android.content.Context;
import android.os.Handler;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.processor.DataProcessor;

public class BaseProcessor implements DataProcessor {

    /**
     * Pairs a provider with the sender and arguments of one result; the class-based constructors
     * look the provider instance up in DataProviderHolder when the update is built, not when it
     * runs.
     */
    protected static class ProcessorUpdate {
        final DataProvider provider;
        final Object sender;
        final UpdateArgs args;

        ProcessorUpdate(DataProvider provider, Object sender, UpdateArgs args) {
            this.provider = provider;
            this.sender = sender;
            this.args = args;
        }
        ProcessorUpdate(Class<? extends DataProvider> provider, Object sender, UpdateArgs args) {
            this(DataProviderHolder
                    .getInstance().get(provider), sender, args);
        }
        ProcessorUpdate(Class<? extends DataProvider> provider, Object sender) {
            this(provider, sender, UpdateArgs.EMPTY);
        }

        void run() {
            provider.onUpdateSuccess(sender, args);
        }
    }

    private Thread mUiThread;
    private Handler mHandler;
    private LibraryApp mApp;

    /**
     * Captures the constructing thread as the delivery thread; the no-argument Handler binds to
     * that thread's Looper, so construction must happen on a thread that has one.
     */
    BaseProcessor() {
        mUiThread = Thread.currentThread();
        mHandler = new Handler();
    }

    @Override
    public void start(Context context) {
        mApp = (LibraryApp) context.getApplicationContext();
    }

    @Override
    public boolean isStarted() {
        return null != mApp;
    }

    public LibraryApp getContext() {
        return mApp;
    }

    @Override
    public void stop() {
        mApp = null;
    }

    private void runOnUiThread(final Runnable action) {
        // When not started the action is dropped, not queued; an action already posted still runs
        // even if stop is called before it executes.
        if(!isStarted()) {
            return;
        }
        if(Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        }
        else {
            action.run();
        }
    }

    protected void sendUpdate(final ProcessorUpdate update) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                update.run();
            }
        });
    }

    protected CDICStorage getStorage() {
        // Reads storage from LibraryApp.getCurrent() rather than mApp, so it does not depend on
        // start having been called.
        return LibraryApp.getCurrent().getStorage();
    }
}
