/*
 * Fetches an in-app status message from a separate status base URL, without authentication and
 * with a plain HttpRequest. A successful model puts its message into the result intent as an
 * extra. An unsuccessful one becomes an IncrowdException carrying the server's error code and
 * message, or an undefined connection issue code when no error object came back.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

public class StatusMessageGetJob extends JsonApiJob2<StatusMessageApiResponses.StatusMessageResponse> {


	public static final String JOB_CALLBACK = "api.StatusMessageGetJob.JOB_CALLBACK";
	

	public static final String HEADER_X_ICP_CLIENT = "X-ICP-Client";


	public StatusMessageGetJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
		super(manager, remoteId, intent);
	}


	@Override
	protected Boolean requiresAuthentication() {
		return false;
	}


	@Override
	protected String getBaseUrl() {
		// The base URL comes from the globals' API_STATUS_URL instead of the default API base, and
		// getPath adds "status" to it.
		return LibraryApp.getGlobals().API_STATUS_URL;
	}

	@Override
	protected TypeReference<StatusMessageApiResponses.StatusMessageResponse> getTypeReference() {
		return new TypeReference<StatusMessageApiResponses.StatusMessageResponse>() {};
	}

	@Override
	protected HttpRequest createRequest(String urlAddress, HttpRequest.HttpMethod method) throws HttpRequestException {
		// A plain HttpRequest is built with the method passed in, in place of the request the base
		// class would create.
		return new HttpRequest(urlAddress, method);
	}



	@Override
	protected Intent handleResponse(StatusMessageApiResponses.StatusMessageResponse model) {
		// There are three outcomes: success returns Ok with the status text, a failure with an
		// error object rethrows its code and message, and a failure without one throws a generic
		// connection issue.
		if (model.isSuccessful()) {
			Intent resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
			// The status text is stored under "incrowd.intent.extra.in_app_status" for the
			// receiver of the result intent to read.
			resultIntent.putExtra("incrowd.intent.extra.in_app_status", model.getMessage());
			return resultIntent;
		} else if (null == model.error) {
			// A failed response with no error details still ends the job with an exception rather
			// than an Ok result.
			throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, "No error");
		} else  {
			throw new IncrowdException(model.error.code, model.error.message);
		}
	}

	@Override
	protected String getPath() {
		return "status";
	}
	
}
