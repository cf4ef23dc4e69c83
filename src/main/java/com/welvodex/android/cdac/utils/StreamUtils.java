/*
 * Copies an input stream to an output stream through a byte buffer until read returns -1. The
 * two-argument copy uses BUFFER_SIZE_TWO_K. Neither method flushes or closes either stream.
 */
package com.welvodex.android.cdac.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static final int BUFFER_SIZE_ONE_K = 1024;
    public static final int BUFFER_SIZE_TWO_K = BUFFER_SIZE_ONE_K * 2;
    public static final int BUFFER_SIZE_FOUR_K = BUFFER_SIZE_ONE_K *4;
    public static final int BUFFER_SIZE_EIGHT_K = BUFFER_SIZE_ONE_K * 8;

    public static int BUFFER_DEFAULT_SIZE = BUFFER_SIZE_EIGHT_K;

    public static void copy(InputStream from, OutputStream to) throws IOException {
        copy(from, to, BUFFER_SIZE_TWO_K);
    }

    public static void copy(InputStream from, OutputStream to, int bufferSize) throws IOException {
        byte buf[] = new byte[bufferSize];
        // read may return fewer bytes than the buffer holds, so only r bytes are written on each
        // pass. With a zero bufferSize, read returns 0 and the loop does not end.
        for (int r = from.read(buf); r != -1; r = from.read(buf)) {
            to.write(buf, 0, r);
        }
    }
}
