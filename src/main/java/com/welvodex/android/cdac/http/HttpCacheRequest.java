package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A GET request that answers from a disk cache when the stored response is still fresh or the
 * server replies 304, and otherwise fetches and stores a new response.
 */
public class HttpCacheRequest extends HttpRequest {
	// =======
	// locals
	// =======
	/**
	 * Cached response
	 */
	private HttpCachedResponse mCachedResponse;

	/**
	 * Cache to use.
	 */
	private final HttpResponseDiskCache mCache;
	
	/**
	 * When true the cache is bypassed and the response is fetched from the server.
	 */
	private boolean mUpdateCache = false;
	
	// ============
	// constructor
	// ============
	/**
	 * Constructs a new HTTP GET request with the given URL
	 * 
	 * @param url
	 */
	public HttpCacheRequest(final String url, final HttpResponseDiskCache cache) {
		super(url, HttpMethod.GET);
		mCache = cache;
	}

	// ============
	// constructor
	// ============
	/**
	 * Constructs a new HTTP request with the given URL and method
	 * 
	 * @param url
	 */
	public HttpCacheRequest(final String url, final HttpResponseDiskCache cache, final HttpMethod method) {
		super(url, method);
		mCache = cache;
	}

	/**
	 * Check if the request is cacheable, only GET requests answered with 200.
	 * @return boolean
	 */
	private boolean isCacheable() {
		// Calls the superclass code on purpose: this class's own responseCode() may report 200 for
		// a cached answer.
		return HttpMethod.GET == requestMethod() && 200 == super.responseCode();
	}
	// =======
	// Utils
	// =======
	/**
	 * Returns true if the request is cached and cache is not outdated.
	 * 
	 * @return boolean
	 */
	private boolean serveFromCache() {
		// Once set, the cache stays bypassed for the rest of this request's life.
		if(true == mUpdateCache) {
			return false;
		}
		
		if (null == mCachedResponse) {
			mCachedResponse = mCache.get(this);
		}
		if (null == mCachedResponse) {
			return false;
		}

		// before honoring the response we must check the headers
		String responseCacheControl = mCachedResponse.responseHeader("Cache-Control");
		if (true != TextUtils.isEmpty(responseCacheControl)) {
			String cacheControl = getHeaderParmeterValue("max-age", responseCacheControl);
			if (true != TextUtils.isEmpty(cacheControl)) {
				try {
					int maxAge = Integer.parseInt(cacheControl);
					// The stored header value is parsed as epoch milliseconds, not as an HTTP
					// date.
					Date receivedDate = mCachedResponse.responseDateHeader("X-Android-Received-Millis");
					if (null != receivedDate) {
						Date now = new Date();
						// The 1000L keeps the product in long arithmetic, so a large max-age
						// cannot overflow int. Example: received at 1,000,000 ms with max-age=60
						// gives a limit of 1,060,000 ms.
						Date cacheUntil = new Date(receivedDate.getTime() + (maxAge * 1000L));
						if(true == cacheUntil.after(now)) {
							DLog.d("Request" , getClass().getSimpleName() + ".serveFromCache() serving cacheRequest:" + getUrl().toString());
							return true;
						}					
					}
				} catch (NumberFormatException e) {
					DLog.e("Request", getClass().getSimpleName() + ".serveFromCache()", e);
				}
			}
		}

		if(null != mCachedResponse) {
			// last part of the check on the server to see if we need to update.
			String responseETag = mCachedResponse.responseHeader("ETag");
			if(true != TextUtils.isEmpty(responseETag)) {
				requestHeaderIfNoneMatch(responseETag);
			}
			
			// The header is read from the cached response and then sent as a request header.
			Date ifModifiedSince = mCachedResponse.responseDateHeader("If-Modified-Since");
			if(null != ifModifiedSince) {
				requestHeaderModifiedSince(ifModifiedSince);
			}
		}
		
		// if 304 is returned, we can serve the cached response.
		if(304 == super.responseCode() && true == mCache.updateCachedResponse(this, mCachedResponse)) {
			// reload the updated cached response.
			mCachedResponse = mCache.get(this);
			return true;
		}
		
		// if all else fails drop the cached entry and fetch from the server
		mUpdateCache = true;
		// From here on every call returns false without touching the cache again.
		try {
			mCachedResponse.close();
			mCache.remove(this);
		} catch (IOException e) {
			DLog.e("Request", getClass().getSimpleName() + ".serveFromCache()", e);
		}
		mCachedResponse = null;
		return false;
	}
	
	/**
	 * Get a specific parameter from a headervalue.
	 * 
	 * @param parameter
	 * @param header
	 * @return String
	 */
	private String getHeaderParmeterValue(final String parameter, final String header) {
		// Captures the text after "parameter=" up to ';', ',' or end of input. For "max-age=60" this is
		// "60". A comma also ends the match, so "max-age=60, public" captures "60".
		final Pattern CACHE_CONTROL_PATTERN = Pattern.compile(String.format("%s\\s*?=\\s*?(.+?)\\s*?(?:[;,]|$)", parameter));
		
		Matcher cacheControlMatcher  = CACHE_CONTROL_PATTERN.matcher(header);
		if(true == cacheControlMatcher.find()) {
			return cacheControlMatcher.group(1);
		}
		return null;
	}
	
	/**
	 * True unless the cache was bypassed. This can also be true before any lookup has happened.
	 */
	public boolean cachedResponse() {
		return false == mUpdateCache;
	}

	// ===========
	// Overriden
	// ===========
	@Override
	public int responseCode() {
		// Reports 200 even when no request is made, so callers cannot tell a cached answer apart.
		if(true == serveFromCache()) {
			return 200;
		}
		return super.responseCode();
	}
	
	@Override
	public InputStream responseStream() {
		// serveFromCache() can run several times per request. Each run opens a new file stream for
		// the cached entry.
		if(true == serveFromCache()) {
			return mCachedResponse.responseStream();
		}
		if(200 == responseCode() && true == isCacheable()) {
			// The stream is consumed while it is stored, so the answer is read back from the cache
			// file.
			mCache.put(this, super.responseStream());
			mCachedResponse = mCache.get(this);
			return mCachedResponse.responseStream();
		}
		return super.responseStream();
	}
}
