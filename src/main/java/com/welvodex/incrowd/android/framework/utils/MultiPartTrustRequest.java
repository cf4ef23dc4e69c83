/*
 * The trust is installed right after the superclass constructor, so callers get a ready request
 * without the separate ensureTrustManager step HttpTrustRequest needs.
 */
package com.welvodex.incrowd.android.framework.utils;

import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.http.MultiPartRequest;

/**
 * A multipart POST with the same trust as HttpTrustRequest, set up on construction.
 */
public class MultiPartTrustRequest extends MultiPartRequest {

    public MultiPartTrustRequest(final String url) throws HttpRequestException {
        super(url);
        HttpTrustRequest.installTrustManager(getConnection());
    }
}
