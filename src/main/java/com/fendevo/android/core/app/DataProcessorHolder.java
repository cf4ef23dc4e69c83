package com.fendevo.android.core.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.processor.DataProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of DataProcessor instances keyed by class; one instance per key, a later register with
 * the same key replaces the earlier one.
 */
public class DataProcessorHolder {

    /**
     * HashMap gives no iteration order, so start and stop reach processors in no fixed order.
     */
    private Map<Class, DataProcessor> mProcessorCache = new HashMap<>();

    public static DataProcessorHolder getInstance() {
        return LibraryApp.getCurrent().getDataProcessorHolder();
    }

    /**
     * Register a DataProcessor
     *
     * @param key Class, which is used as key to store the processor in this store
     * @param processor DataProcessor which will be added to the holder
     * @param <T> Must extend DataProcessor
     */
    public <T extends DataProcessor> void register(Class<T> key, @NonNull T processor) {
        mProcessorCache.put(key, processor);
    }

    /**
     * Unchecked cast is safe only because register ties key and value to the same type T; returns
     * null for an unregistered class.
     */
    public <T extends DataProcessor> T get(Class<T> clazz) {
        return (T) mProcessorCache.get(clazz);
    }

    public void start(Context ctx) {
        for (DataProcessor provider : mProcessorCache.values()) {
            provider.start(ctx);
        }
    }

    /**
     * Stops every registered processor; nothing is removed from the cache, so start may be called
     * again.
     */
    public void stop() {
        for (DataProcessor provider : mProcessorCache.values()) {
            provider.stop();
        }
    }

}
