/*
 * Stores one file per key in a single directory, naming each file by an MD5 hash of the key so any
 * key string gives a usable file name. get only builds the path and never checks whether the file
 * exists; put, remove and callers all locate entries through it.
 */
package com.welvodex.android.cdac.cache;

import com.welvodex.android.cdac.secure.CryptographyUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseDiskCache implements DiskCache {
    private File mDirectory;

    public BaseDiskCache(File directory) throws FileNotFoundException {
        mDirectory = directory;
        ensureDirectory();
    }

    /**
     * The mkdirs result is ignored, so a directory that could not be created is caught by the
     * isDirectory check and throws.
     */
    protected void ensureDirectory() throws FileNotFoundException {
        if (!mDirectory.exists()) {
            mDirectory.mkdirs();
        }

        if (mDirectory.isDirectory() == false) {
            throw new FileNotFoundException("File not a directory!");
        }
    }

    /**
     * The same key always yields the same name, which keeps get, put and remove pointing at one
     * file.
     */
    protected String generateName(String key) {
        return CryptographyUtils.createMD5ForString(key);
    }

    @Override
    public File get(String key) {
        return new File(mDirectory, generateName(key));
    }

    @Override
    public void put(String key, InputStream is) {
        File file = get(key);

        FileOutputStream fos = null;
        try {
            // Repeated here because clean or outside code may have deleted the directory since
            // construction.
            ensureDirectory();
            fos = new FileOutputStream(file);
            StreamUtils.copy(is, fos);
        } catch (IOException e) {
            // Failures are logged, not thrown; the partial file is removed so it is not read back.
            DLog.e("DiskCache", getClass().getSimpleName() + ".put()", e);
            IOUtils.closeSilently(fos);
            file.delete();
        } finally {
            IOUtils.closeSilently(fos);
        }
    }

    @Override
    public void remove(String key) {
        File file = get(key);
        if (true == file.exists()) {
            FileUtils.delete(file);
        }
    }

    @Override
    public void clean() {
        // Removes the whole directory and recreates it empty; a failure to recreate is only
        // logged.
        FileUtils.delete(mDirectory);
        try {
            ensureDirectory();
        } catch (IOException e) {
            DLog.e("DiskCache", getClass().getSimpleName() + ".clean()", e);
        }
    }

    protected File getDirectory() {
        return mDirectory;
    }
}
