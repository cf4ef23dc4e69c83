/*
 * Checks HttpRequest and MultiPartRequest end to end against a JDK HttpServer bound to the
 * loopback address. Before each test the server starts, and its single handler stores the method,
 * Content-Type, X-ICP-Client header and raw body of the latest request. It answers with whatever
 * mStatus and mAnswer hold, so a test sets those two fields before sending to script the reply.
 * Assertions read the recorded fields only after responseCode() returns, because the handler has
 * stored them before it writes the response.
 */
package com.welvodex.android.cdac.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.sun.net.httpserver.HttpServer;
import com.welvodex.android.cdac.utils.StreamUtils;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Requests against a loopback server that records what arrives and answers with a set status and
 * body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    private HttpServer mServer;
    private String mUrl;

    /**
     * Written on the server's handler thread and read on the test thread, hence volatile; every
     * request overwrites them, so they describe only the latest request.
     */
    private volatile String mMethod;
    private volatile String mContentType;
    private volatile String mClientHeader;
    private volatile byte[] mBody;

    /**
     * Reply status and body, 200 with a JSON success body unless a test changes them before its
     * request.
     */
    private volatile int mStatus = 200;
    private volatile String mAnswer = "{\"result\":true}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default;
        // binding to loopback keeps the server off other interfaces.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context matches every path, so the /api/item/flags URL built below reaches this
        // handler.
        mServer.createContext("/", exchange -> {
            mMethod = exchange.getRequestMethod();
            mContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            mClientHeader = exchange.getRequestHeaders().getFirst("X-ICP-Client");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole request body is copied into memory before any reply is sent, so mBody
            // holds every byte the client wrote.
            StreamUtils.copy(exchange.getRequestBody(), body);
            mBody = body.toByteArray();

            byte[] answer = mAnswer.getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte count gives a fixed-length reply, and closing the body stream
            // in the try block ends the exchange.
            exchange.sendResponseHeaders(mStatus, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/item/flags";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges, and each test gets a
        // new server from startServer.
        mServer.stop(0);
    }

    @Test
    public void jsonBodyArrivesAsWritten() throws Exception {
        HttpRequest request = new HttpRequest(mUrl, HttpRequest.HttpMethod.PUT)
                .requestHeader("X-ICP-Client", "client/1");
        // as JsonApiJob2.handleOutput
        OutputStreamWriter writer = request.bodyWriter();
        // The JSON goes straight into the request's writer, and the Content-Type assertion below
        // shows the request labels this body as UTF-8 JSON.
        JsonParseUtils.getSharedObjectMapper().writeValue(writer, Collections.singletonMap("opened", true));
        writer.close();

        // The handler's fields are read only after responseCode() returns, by which time the
        // server has recorded the request.
        assertEquals(200, request.responseCode());
        assertEquals("PUT", mMethod);
        assertEquals("application/json; charset=UTF-8", mContentType);
        assertEquals("client/1", mClientHeader);
        // Jackson writes the singleton map compactly, so the exact text with no spaces is
        // expected.
        assertEquals("{\"opened\":true}", new String(mBody, StandardCharsets.UTF_8));
    }

    @Test
    public void multiPartArrivesWithClosingBoundary() throws Exception {
        // Binary payload with bytes above 0x7F and a zero byte, so any re-encoding of the file
        // part would change the body the server sees.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xD9};
        // as MediaStreamPostJob.handleOutput
        MultiPartRequest request = new MultiPartRequest(mUrl);
        request.multiPart("message", "hello #tag");
        request.multiPart("media", new ByteArrayInputStream(image), "image/jpeg", "photo.jpg");

        // No method is set on MultiPartRequest, yet the server must see POST.
        assertEquals(200, request.responseCode());
        assertEquals("POST", mMethod);
        String prefix = "multipart/form-data; boundary=";
        // The prefix is compared on its own first so that a wrong content type fails here, before
        // the boundary is cut out of it.
        assertEquals(prefix, mContentType.substring(0, prefix.length()));
        // The boundary is whatever the request generated, so the expected body is built from the
        // value the server received.
        String boundary = mContentType.substring(prefix.length());

        // Expected layout: each part opens with --boundary CRLF, then its headers and a blank
        // line, then its content. CRLF ends the content before the next delimiter, and the final
        // delimiter carries a trailing --.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"message\"\r\n\r\n"
                + "hello #tag\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"media\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        expected.write(image);
        expected.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // ISO-8859-1 maps every byte to exactly one char, so binary bodies compare byte for byte
        // and a mismatch still prints as readable text.
        assertEquals(new String(expected.toByteArray(), StandardCharsets.ISO_8859_1),
                new String(mBody, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void errorBodyIsReadThroughResponseStream() throws Exception {
        // An error status with an error body, to check that the body is still readable when the
        // status is not 2xx.
        mStatus = 401;
        mAnswer = "{\"result\":false,\"error\":{\"code\":-4005,\"message\":\"Session expired\"}}";

        HttpRequest request = new HttpRequest(mUrl, HttpRequest.HttpMethod.GET);
        // ApiJob2 logs the code, DownloadFileJob asks again
        assertEquals(401, request.responseCode());
        // A second call must return the same 401, so asking for the code again must not repeat or
        // break the request.
        assertEquals(401, request.responseCode());

        // The error body is read through the same responseStream() used for success replies.
        InputStream in = request.responseStream();
        BaseResponse response = JsonParseUtils.getSharedObjectMapper().readValue(in, BaseResponse.class);
        assertEquals("GET", mMethod);
        // The parsed code is an Integer, so it is compared with a boxed value rather than a
        // primitive.
        assertEquals(Integer.valueOf(-4005), response.error.code);
        assertEquals("Session expired", response.error.message);
    }
}
