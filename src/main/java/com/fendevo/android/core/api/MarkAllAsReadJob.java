/*
 * Sends a PUT to the item flags endpoint of the current whitelabel and passes the response's
 * success flag to MarkAllAsReadProcessor. The request carries no menu or item ids. The whitelabel
 * id comes from LibraryApp's current session at the time getPath runs.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor;

public class MarkAllAsReadJob extends JsonApiJob2<BaseResponse> {

    public static final String JOB_CALLBACK = "api.MarkAllAsReadJob.JOB_CALLBACK";

    public MarkAllAsReadJob(ServiceJob.ServiceJobManager manager, int jobId, Intent intent) {
        super(manager, jobId, intent);
    }

    @Override
    protected TypeReference<BaseResponse> getTypeReference() {
        return new TypeReference<BaseResponse>() {};
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.PUT;
    }

    @Override
    protected String getPath() {
        return "whitelabel/" + LibraryApp.getCurrent().getCurrentSession().getWhitelabelId().intValue() + "/item/flags";
    }

    /**
     * Marks the items of the whole whitelabel as read.
     */

    @Override
    protected Intent handleResponse(BaseResponse response) {
        // The processor receives response.isSuccessful() and handles a reported failure itself,
        // while the job returns Ok in either case.
        DataProcessorHolder.getInstance().get(MarkAllAsReadProcessor.class)
                .process(response.isSuccessful());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
