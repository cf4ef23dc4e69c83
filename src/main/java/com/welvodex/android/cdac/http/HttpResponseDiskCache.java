/*
 * Stores HTTP responses on disk, keyed by the request URL string, with each file holding a header
 * block followed by the body. put prefixes the body with the request's response headers through
 * HttpRequestCacheStream, and get reopens the file as an HttpCachedResponse that parses those
 * headers back. updateCachedResponse swaps in new headers while keeping the cached body.
 */
package com.welvodex.android.cdac.http;

import com.welvodex.android.cdac.cache.BaseDiskCache;
import com.welvodex.android.cdac.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class HttpResponseDiskCache extends BaseDiskCache {
	// ---------
	// Init
	// ---------
	public HttpResponseDiskCache(final File diskCacheDir) throws FileNotFoundException {
		super(diskCacheDir);
	}
	
	// ---------
	// cache
	// ---------
	public HttpCachedResponse get(final HttpRequest request) {
		File file = get(request.getUrl().toString());
		// A null result means a cache miss, either because no entry exists for this URL or because
		// its file is gone.
		if(null == file || false == file.exists()) {
			return null;
		}
		try {
			return new HttpCachedResponse(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			DLog.e("DiskCache", getClass().getSimpleName() +  ".constructor()", e);
		}
		return null;
	}
	
	public void put(final HttpRequest request, final InputStream responseStream) {
		InputStream requestStream = new HttpRequestCacheStream(responseStream, request);
		put(request.getUrl().toString(), requestStream);
	}
	
	public void remove(final HttpRequest request) {
		super.remove(request.getUrl().toString());
	}
	
	protected boolean updateCachedResponse(final HttpRequest request, final HttpCachedResponse cachedResponse) {
		String requestUrl = request.getUrl().toString();

		// file holding the current cached response
		File fileToUpdate = get(requestUrl);
		
		// The temp entry is named after the current file, so "abc" becomes "abc-temp".
		String tempFileName = String.format("%s-temp", fileToUpdate.getName());
		File tempFile = get(tempFileName);
		// The current request's headers, such as those of a 304 reply, go in front of the old
		// body, which is read from the cached response's stream already positioned past its old
		// headers.
		InputStream requestStream = new HttpRequestCacheStream(cachedResponse.responseStream(), request);
		put(tempFileName, requestStream);
		try {
			// The cached stream is closed only after put has taken the body from it.
			cachedResponse.close();
		} catch(IOException e) {
			DLog.d("DiskCache", getClass().getSimpleName() + ".updateCachedResponse", e);
		}
		// The temp file replaces the original entry; HttpCacheRequest serves from the cache only
		// when this rename returns true.
		return tempFile.renameTo(fileToUpdate);
	}
	
	// ---------
	// class
	// ---------
	protected static class HttpRequestCacheStream extends SequenceInputStream {
		// base constructor simply adds the headers before the stream.
		protected HttpRequestCacheStream(InputStream responseStream, HttpRequest request) {
			super(createHeaderStream(request.responseHeaders()), responseStream);
		}
		
		/**
		 * For {"ETag": ["abc"], "Cache-Control": ["public", "max-age=60"]} this builds
		 * "ETag:abc\nCache-Control:public; max-age=60\n\n"; the last newline gives the empty line
		 * at which readHeaders stops.
		 */
		private static InputStream createHeaderStream(final Map<String, List<String>> headers) {
			StringBuilder builder = new StringBuilder();
			for(Map.Entry<String, List<String>> headerEntry : headers.entrySet()) {
				builder
					.append(headerEntry.getKey())
					.append(":");
				List<String> valuesList = headerEntry.getValue();
				for(int i = 0; i < valuesList.size(); i++) {
					if(0 != i) {
						builder.append("; ");
					}
					builder.append(valuesList.get(i));
				}
				builder.append("\n");
			}
			builder.append("\n");
			
			String header = builder.toString();
			InputStream in = null;
			try {
				in = new ByteArrayInputStream(header.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				DLog.e("DiskCache", ".createHeaderStream()", e);
				in = new ByteArrayInputStream(header.getBytes());
			}
			
			return in;
		}
	}
}
