/*
 * Runs one HTTP API call as a service job and broadcasts its outcome. onHandleIntent builds the
 * URL from base URL, subclass path and optional query. It then creates a trust-manager request,
 * sets the session and client headers, and lets POST and PUT jobs write a body. Finally it passes
 * the request to the subclass's handleResponse. The resulting intent, or an Error intent built
 * from a caught exception, is sent through LocalBroadcastManager using the owning APIService.
 * Subclasses must supply getPath and handleResponse; the other hooks default to an authenticated
 * GET with no query.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequest.HttpMethod;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.HttpTrustRequest;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Session;

public abstract class ApiJob2 extends ServiceJob {

	/**
	 * Stays null when the job manager is not an APIService; getService returns this field and the
	 * final broadcast uses it.
	 */
	private APIService mService = null;
	
	public ApiJob2(ServiceJob.ServiceJobManager service, int startId,Intent intent) {
		super(service, startId, intent);
		
		if(service instanceof APIService)
			mService = ((APIService)service);
	}
	
	protected abstract String getPath();
	protected abstract Intent handleResponse(HttpRequest request);
	/**
	 * Default writes nothing; onHandleIntent calls it only for POST and PUT, after the headers are
	 * set.
	 */
	protected void handleOutput(HttpRequest request) {};
	
	protected String getBaseUrl() {
		return LibraryApp.getGlobals().API_URL;
	}
	
	protected String getOptions()
	{
		return null;
	}
	
	/**
	 * Example: base "B/", path "menu/3/contact", options "count=-1" gives
	 * "B/menu/3/contact?count=-1". No slash is inserted and options are appended as is, so they
	 * must already be URL-encoded.
	 */
	protected String createEndPointUrl() {		
		String url = getBaseUrl() + getPath();
		
		String options = getOptions();
		if(options != null) {
			url += "?" + options;
		}
		
		return url;
	}
	
	protected HttpRequest createRequest(String endPoint, HttpMethod method) throws HttpRequestException {
		HttpTrustRequest request = new HttpTrustRequest(endPoint, method);
		request.ensureTrustManager();
		return request;
	}
	
	protected Boolean requiresAuthentication() {
		return true;
	}
	
	protected HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}
	
	protected void setRequestHeaders(HttpRequest request) {
		// When authentication is required but no session exists, the IncrowdException thrown here
		// is caught in onHandleIntent and becomes an Error result intent.
		if(true == requiresAuthentication()) {
			Session currentSession = LibraryApp.getCurrent().getCurrentSession();
			
			if(currentSession == null) {
				throw new IncrowdException(ErrorCodes.APP_SESSION_MISSING, "Call requires authentication");
			}
				
			request.requestHeader("Session-Token", currentSession.getSessionToken());
		} 
		
		// The client header is sent on every request, authenticated or not.
		request.requestHeader("X-ICP-Client",  LibraryApp.getGlobals().buildHeaderXICPClient());
	}

	@Override
	protected void onHandleIntent(Intent intent) throws InterruptedException {

		String url = createEndPointUrl();
		HttpMethod httpMethod = getHttpMethod();
		Intent resultIntent = null;
		
		try {
			HttpRequest endpoint = createRequest(url, httpMethod);
			
			setRequestHeaders(endpoint);
		
			if(HttpMethod.POST == httpMethod || HttpMethod.PUT == httpMethod) {
				handleOutput(endpoint);	
			}
			
			DLog.i(TAG, this.getClass().getSimpleName() + ".onHandleIntent()" + " responseCode: " + endpoint.responseCode() + " url: " + endpoint.getUrl().toString());
			
			// The subclass reads the response and returns the intent to broadcast, or null to
			// broadcast nothing.
			resultIntent = handleResponse(endpoint);
			
		} catch(HttpRequestException e) {
			IncrowdException error = new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, e);
			DLog.w(TAG, this.getClass().getSimpleName() + ".onHandleIntent() APIJob2 error!", error);
			resultIntent = APIServiceHelper.createResultIntent(intent, error, ApiJobResult.Error);
		} catch (IncrowdException e) {
			DLog.w(TAG, this.getClass().getSimpleName() + ".onHandleIntent() APIJob2 error!", e);
			resultIntent = APIServiceHelper.createResultIntent(intent, e, ApiJobResult.Error);
		} catch (Exception e) {
			IncrowdException error = new IncrowdException(ErrorCodes.APP_UNDEFINED_API_JOB_ERROR, e);
			DLog.w(TAG, this.getClass().getSimpleName() + ".onHandleIntent() APIJob2 error!", error);
			resultIntent = APIServiceHelper.createResultIntent(intent, error, ApiJobResult.Error);
		}
		
		// A null intent from handleResponse means no broadcast at all.
		if (resultIntent != null)
			LocalBroadcastManager.getInstance(getService()).sendBroadcast(resultIntent);
	}

	protected APIService getService() {
		return mService;
	}
}
