/*
 * Reads one cached HTTP response from a file laid out as header lines, an empty line, then the
 * body. The constructor parses the header lines into a map and leaves the stream positioned at the
 * body, so responseStream returns only the body bytes. The header lookups return the first value
 * stored for a key, and the typed lookups turn missing or unparsable values into -1 or null.
 */
package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpCachedResponse implements Closeable {
	// ========
	// Pattern
	// ========
	private static Pattern HEADER_KEY_PATTERN = Pattern.compile("^(.*?):\\s?(.*)$");
	
	// ========
	// locals
	// ========
	Map<String, List<String>> mResponseHeaders = new HashMap<String, List<String>>();
	/**
	 * Once construction is done this stream sits just past the empty line that ends the headers;
	 * it stays null if reading the headers threw.
	 */
	private FileInputStream mResponseStream;

	// ============
	// constructor
	// ============
	protected HttpCachedResponse(final FileInputStream responseStream) {
		try {
			mResponseStream = readHeaders(responseStream);
		} catch (IOException e) {
			DLog.e("HttpCachedResponse", getClass().getSimpleName() + ".constructor()", e);
		}
	}
	
	// ===========
	// Stream
	// ===========
	private FileInputStream readHeaders(final FileInputStream responseStream) throws IOException {
		String headerpair;
		// The loop ends at the first empty line, or at end of stream, since readLine then returns
		// "".
		while(true != TextUtils.isEmpty(headerpair = readLine(responseStream))) {
			Matcher matcher = HEADER_KEY_PATTERN.matcher(headerpair);
			if(true != matcher.find()) {
				continue;
			}
			String key = matcher.group(1);
			// The key runs up to the first colon and the value is split on semicolons, so
			// "Cache-Control:public; max-age=60" stores ["public", "max-age=60"] under
			// "Cache-Control"; a repeated key replaces the earlier list.
			String[] value = matcher.group(2).split(";\\s?");			
			mResponseHeaders.put(key, Arrays.asList(value));
		}
		return responseStream;
	}
	
	private static String readLine(final InputStream responseStream) throws IOException {
		int c;
		StringBuilder builder = new StringBuilder();
		// Reading one byte at a time consumes nothing past the newline, which keeps the stream
		// aligned for the next line or for the body.
		while(-1 != (c = responseStream.read()) && c != '\n') {
			builder.append((char)c);
		}
		
		return builder.toString();
	}
	// ===========
	// Headers
	// ===========
	protected void updateResponseHeaders(final Map<String, List<String>> responseHeaders) {
		mResponseHeaders = responseHeaders;
	}
	
	public Map<String, List<String>> responseHeaders() {
		return Collections.unmodifiableMap(mResponseHeaders);
	}
	
	public String responseHeader(final String key) {
		List<String> headerValue = mResponseHeaders.get(key);
		if(null == headerValue || true == headerValue.isEmpty()) {
			return null;
		}
		// simple for now return first one.
		return headerValue.get(0);
	}
	
	public int responseIntHeader(final String key) {
		String value = responseHeader(key);
		
		try {
			// A missing header gives null, which parseInt also rejects with NumberFormatException,
			// so absent and non-numeric values both give -1.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	public Date responseDateHeader(final String key) {
		String value = responseHeader(key);
		
		long time = -1;
		try {
			// The value is taken as epoch milliseconds, so "1500" becomes new Date(1500); a
			// missing or non-numeric value leaves -1 and yields null.
			time = Long.parseLong(value);
		} catch (NumberFormatException e) {
			
		}
		
		return -1 == time ? null : new Date(time);
	}
	
	// ============
	// Stream
	// ============
	public InputStream responseStream() {
		return mResponseStream;
	}
	
	// ============
	// Closeable
	// ============
	@Override
	public void close() throws IOException {
		IOUtils.close(mResponseStream);
	}
}
