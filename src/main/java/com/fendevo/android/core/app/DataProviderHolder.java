package com.fendevo.android.core.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.DataProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to - hold all data-providers
 */
public class DataProviderHolder {

    /**
     * One provider per class key; iteration order in start and stop is unspecified.
     */
    private Map<Class, DataProvider> mProviderCache = new HashMap<>();

    public static DataProviderHolder getInstance() {
        return LibraryApp.getCurrent().getDataProviderHolder();
    }

    /**
     * Register a DataProvider
     *
     * @param key      Class, which is used as key to store the provider in this store
     * @param provider DataProvider which will be added to the holder
     * @param <T>      Must extend DataProvider
     */
    public <T extends DataProvider> void register(Class<T> key, @NonNull T provider) {
        mProviderCache.put(key, provider);
    }

    /**
     * Returns null when no provider was registered for the class; the cast relies on register
     * pairing key and value type.
     */
    public <T extends DataProvider> T get(Class<T> clazz) {
        return (T) mProviderCache.get(clazz);
    }

    /**
     * Starts every registered provider with the same context; a provider registered afterwards is
     * not started by this call.
     */
    public void start(Context ctx) {
        for (DataProvider provider : mProviderCache.values()) {
            provider.start(ctx);
        }
    }

    /**
     * Stops all providers but keeps them registered.
     */
    public void stop() {
        for (DataProvider provider : mProviderCache.values()) {
            provider.stop();
        }
    }

}
