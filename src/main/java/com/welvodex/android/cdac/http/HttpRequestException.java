/*
 * Lets request methods throw without a throws clause; getCause() still gives the IOException.
 */
package com.welvodex.android.cdac.http;

import java.io.IOException;

/**
 * Unchecked wrapper for the IOException behind a failed request.
 */
public class HttpRequestException extends RuntimeException {

    public HttpRequestException(final IOException cause) {
        super(cause);
    }
}
