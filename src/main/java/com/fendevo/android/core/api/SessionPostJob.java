/*
 * Logs in by posting credentials to the session path without prior authentication, then passes the
 * returned session to the login processor. getJsonBody builds the JSON body from string extras of
 * the job intent, plus the device UDID as a fingerprint. handleResponse passes model.session on
 * and then returns an Ok result intent.
 */
package com.fendevo.android.core.api;

import android.content.Intent;
import android.os.Bundle;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.SessionResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.SessionLoginProcessor;

import java.util.HashMap;
import java.util.Map;

public class SessionPostJob extends JsonApiJob2<SessionResponses.SessionPostResponse> {

    public static final String JOB_CALLBACK = "api.SessionPostJob.JOB_CALLBACK";




    public SessionPostJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
        super(manager, remoteId, intent);
    }

    @Override
    protected Boolean requiresAuthentication() {
        // No authentication is needed because this request is the one that creates the session.
        return false;
    }


    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    @Override
    protected String getPath() {
        return "session";
    }

    @Override
    protected TypeReference<SessionResponses.SessionPostResponse> getTypeReference() {
        return new TypeReference<SessionResponses.SessionPostResponse>() {};
    }


    @Override
    protected Map<String,?> getJsonBody()  {
        Intent intent = this.getJobIntent();
        // Each value comes from the intent's extras bundle, and a key missing from the bundle is
        // put into the map as null.
        Bundle extras = intent.getExtras();

        Map<String, Object> mapP = new HashMap<String, Object>() ;
        mapP.put("username", extras.getString("username"));
        mapP.put("password", extras.getString("password"));



        // The username/password pair and the key/secret pair are both sent on every call,
        // whichever of them the caller filled in.
        mapP.put("key", extras.getString("key"));
        mapP.put("secret", extras.getString("secret"));
        mapP.put("device_fingerprint", getDeviceFingerPrint());

        return mapP;
    }

    @Override
    protected Intent handleResponse(SessionResponses.SessionPostResponse model) {

        // Notify the processor
        DataProcessorHolder.getInstance().get(SessionLoginProcessor.class).processLogin(model.session);

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }


    private String getDeviceFingerPrint() {
        // The fingerprint is the UDID taken from the service context.
        return UDID.getUDID(getService());
    }

}
