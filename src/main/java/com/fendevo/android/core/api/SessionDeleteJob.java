/*
 * Logs out a session by sending DELETE to the session path, with that session's token in a
 * Session-Token header instead of the job's usual authentication. The Session travels in the job
 * intent as a serializable extra. setRequestHeaders reads it to build the header, and
 * handleResponse reads it again to pass to the logout processor before returning an Ok result
 * intent.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.SessionLogoutProcessor;
import com.fendevo.android.core.model.Session;

public class SessionDeleteJob extends JsonApiJob2<BaseResponse> {


	public static final String JOB_CALLBACK = "api.SessionDeleteJob.JOB_CALLBACK";


	/**
	 * The extra must hold a Session, since both setRequestHeaders and handleResponse cast it to
	 * that type.
	 */
	public static final String EXTRA_SESSION = "extra_session_token";
	
	public SessionDeleteJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
		super(manager, remoteId, intent);
		
	}

	
	
	@Override
	protected Boolean requiresAuthentication() {
		// Authentication is off; the token sent comes from the EXTRA_SESSION session instead.
		return false;
	}
	
	@Override
	protected void setRequestHeaders(HttpRequest request) {
		// Base headers are set first and the Session-Token header is added after them.
		super.setRequestHeaders(request);
		request.requestHeader("Session-Token", ((Session)getJobIntent().getSerializableExtra( EXTRA_SESSION )).getSessionToken() );
	}
	
	
	@Override
	protected HttpRequest.HttpMethod getHttpMethod() {
		return HttpRequest.HttpMethod.DELETE;
	}
	
	@Override
	protected String getPath() {
		return "session";
	}
	
	
	@Override
	protected TypeReference<BaseResponse> getTypeReference() {
		return new TypeReference<BaseResponse>() {};
	}
	
	

	
	
	@Override
	protected Intent handleResponse(BaseResponse model) {
		Session session = (Session) getJobIntent().getSerializableExtra(EXTRA_SESSION);


		// The logout processor runs only once the server response has been parsed.
		DataProcessorHolder.getInstance().get(SessionLogoutProcessor.class).processLogout(session);

		return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
	}



}
