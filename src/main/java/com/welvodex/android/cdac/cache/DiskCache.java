package com.welvodex.android.cdac.cache;

import java.io.File;
import java.io.InputStream;

/**
 * Key-to-file cache on disk.
 */
public interface DiskCache {

    /** Get a file based upon key */
    public File get(String key);

    /** Put a new resource in the cache*/
    public void put(String key, InputStream is);

    /** Remove an item from the cache */
    public void remove(String key);

    /** Clean the cache and remove all items */
    public void clean();

}
