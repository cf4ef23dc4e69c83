/*
 * Adds certificate checking to HttpRequest. An https connection gets a socket factory from a TLS
 * context whose only trust manager is InCrowdKeyManager. ensureTrustManager does this for the
 * request's own connection, and the package-private static installTrustManager lets
 * MultiPartTrustRequest do the same.
 */
package com.welvodex.incrowd.android.framework.utils;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.incrowd.android.framework.services.api.InCrowdKeyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A request whose https connection only trusts servers that pass InCrowdKeyManager (platform chain
 * plus the pinned public-key hashes). Plain http is left as it is.
 */
public class HttpTrustRequest extends HttpRequest {

    public HttpTrustRequest(final String url, final HttpMethod method) throws HttpRequestException {
        super(url, method);
    }

    /**
     * Must run before the connection is made.
     */
    public void ensureTrustManager() throws HttpRequestException {
        installTrustManager(getConnection());
    }

    /**
     * Sets an SSLSocketFactory on InCrowdKeyManager when the connection is https.
     */
    static void installTrustManager(final HttpURLConnection connection) throws HttpRequestException {
        if (connection instanceof HttpsURLConnection) {
            try {
                // A new SSLContext is made per connection. The null key managers mean no client
                // certificate is offered, and the null random source lets the platform pick its
                // default.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new InCrowdKeyManager() }, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // The security failure is wrapped in an IOException and then in an
                // HttpRequestException, so callers only handle the one exception type this method
                // declares.
                throw new HttpRequestException(new IOException(e));
            }
        }
    }
}
