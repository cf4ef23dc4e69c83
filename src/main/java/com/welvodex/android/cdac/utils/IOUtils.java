package com.welvodex.android.cdac.utils;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * wrapper class for closing streams that uses Flush method if supported
 */
public class IOUtils {
    /**
     * Swallows only IOException; runtime exceptions still propagate.
     */
    public static void flushSilently(Flushable flushable) {
        try {
            flush(flushable);
        } catch (IOException skip) {
            // not necessary to handle here
        }
    }

    /**
     * A null flushable is ignored.
     */
    public static void flush(Flushable flushable) throws IOException {
        if (null != flushable) {
            flushable.flush();
        }
    }

    public static void closeSilently(Closeable closeable) {
        try {
            close(closeable);
        } catch (IOException skip) {
            // not necessary to handle here
        }
    }

    /**
     * Flushes first so buffered data is written before closing. A null closeable is a no-op,
     * because instanceof is false for null.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable instanceof Flushable) {
            flush((Flushable)closeable);
        }

        if (null != closeable) {
            closeable.close();
        }
    }
}
