/*
 * Drains a stream into memory and decodes it as UTF-8 text; at return the content is held twice,
 * as bytes and as the string.
 */
package com.welvodex.android.cdac.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

    /**
     * Reads the stream to its end as UTF-8 text; the stream is not closed.
     */
    public static String stringFromInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(in, out);
        return out.toString("UTF-8");
    }
}
