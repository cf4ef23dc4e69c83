/*
 * Wraps one HttpURLConnection for one request. The constructor makes the connection without
 * connecting, the fluent setters put headers and timeouts on it, and writeBody or bodyWriter open
 * its output stream, which connects. Every response method goes through responseCode, which closes
 * the body once and then reads the status. Callers must therefore set headers, then the body, then
 * read the response. A malformed URL, a refused method and any I/O error all come out as
 * HttpRequestException.
 */
package com.welvodex.android.cdac.http;

import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request over HttpURLConnection. Headers and the body are set first; the first call that
 * needs the response (responseCode, responseStream, responseHeaders) closes the body and sends the
 * request. I/O failures are thrown as the unchecked HttpRequestException.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Sent as Content-Type by bodyWriter only. writeBody leaves the type to the caller.
     */
    private static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    private final URL mUrl;
    private final HttpMethod mMethod;
    private final HttpURLConnection mConnection;

    /**
     * Body stream, null until openOutput().
     */
    private OutputStream mOutput = null;
    private boolean mOutputClosed = false;

    /**
     * Creates the connection without connecting, so headers, timeouts and the socket factory can
     * still be set on it.
     */
    public HttpRequest(final String url, final HttpMethod method) throws HttpRequestException {
        mMethod = method;
        try {
            mUrl = new URL(url);
            mConnection = (HttpURLConnection) mUrl.openConnection();
            // setRequestMethod throws ProtocolException, an IOException, for a method the
            // connection refuses, so this is wrapped like a malformed URL.
            mConnection.setRequestMethod(method.name());
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    // ==========
    // request
    // ==========
    public URL getUrl() {
        return mUrl;
    }

    protected HttpMethod requestMethod() {
        return mMethod;
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }

    public HttpRequest requestHeader(final String name, final String value) {
        // Must come before the body is opened or the response read, because HttpURLConnection
        // rejects request properties once it is connected.
        getConnection().setRequestProperty(name, value);
        return this;
    }

    public HttpRequest requestHeaderIfNoneMatch(final String eTag) {
        return requestHeader("If-None-Match", eTag);
    }

    public HttpRequest requestHeaderModifiedSince(final Date date) {
        // Sends If-Modified-Since built from the date's epoch milliseconds.
        getConnection().setIfModifiedSince(date.getTime());
        return this;
    }

    public HttpRequest setConnectTimeout(final int timeoutMs) {
        getConnection().setConnectTimeout(timeoutMs);
        return this;
    }

    public HttpRequest setReadTimeout(final int timeoutMs) {
        getConnection().setReadTimeout(timeoutMs);
        return this;
    }

    // ==========
    // body
    // ==========
    /**
     * Opens the body stream once. Headers must be set before, the connection is made here.
     */
    protected void openOutput() throws IOException {
        if (null == mOutput) {
            // doOutput must be on before getOutputStream, which then connects using the headers
            // set so far.
            getConnection().setDoOutput(true);
            mOutput = getConnection().getOutputStream();
        }
    }

    /**
     * Closes the body stream if one was opened; later calls do nothing.
     */
    protected void closeOutput() {
        // The flag keeps repeated response calls from closing the stream twice. When no body was
        // opened, as for a plain GET, nothing happens.
        if (null != mOutput && false == mOutputClosed) {
            mOutputClosed = true;
            IOUtils.closeSilently(mOutput);
        }
    }

    /**
     * Copies the stream into the body, opening it if needed, and closes the given stream.
     */
    public void writeBody(final InputStream in) throws HttpRequestException {
        try {
            openOutput();
            // The body stream stays open, so a further writeBody call appends. Only closeOutput
            // closes it.
            StreamUtils.copy(in, mOutput);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            // The caller's stream is closed even when opening or copying fails.
            IOUtils.closeSilently(in);
        }
    }

    /**
     * A UTF-8 writer on the body, sent as JSON. Closing the writer closes the body.
     */
    public OutputStreamWriter bodyWriter() throws HttpRequestException {
        // The header is set before openOutput because the connection is made there.
        requestHeader("Content-Type", CONTENT_TYPE_JSON);
        try {
            openOutput();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        // Each call wraps the same body stream in a new writer. The writer must be flushed or
        // closed before the response is read, since closeOutput closes only the stream beneath it.
        return new OutputStreamWriter(mOutput, StandardCharsets.UTF_8);
    }

    // ==========
    // response
    // ==========
    /**
     * Sends the request (closing the body first) and returns the status; the connection keeps
     * it, so later calls give the same code.
     */
    public int responseCode() throws HttpRequestException {
        // Closing first completes the body. getResponseCode then sends the request if it has not
        // gone yet and waits for the status.
        closeOutput();
        try {
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * The response body; for a status of 400 or more the error body (empty when there is none).
     */
    public InputStream responseStream() throws HttpRequestException {
        try {
            // Example: a 404 is read from the error stream, while a 200 or a 304 is read from the
            // input stream.
            if (400 <= responseCode()) {
                InputStream error = getConnection().getErrorStream();
                // getErrorStream gives null when the server sent no error body. An empty stream is
                // returned instead, so callers can always read and close the result.
                return null != error ? error : new ByteArrayInputStream(new byte[0]);
            }
            return getConnection().getInputStream();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public Map<String, List<String>> responseHeaders() throws HttpRequestException {
        // Called only so the request is sent, which makes the fields returned those of the
        // response.
        responseCode();
        return getConnection().getHeaderFields();
    }
}
