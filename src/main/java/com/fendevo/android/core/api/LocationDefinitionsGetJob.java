/*
 * Downloads the location extras definitions for the current session's whitelabel, passes them to
 * LocationDefinitionGetProcessor, then reports Ok through the result intent. Unlike the
 * menu-scoped jobs it reads no intent extras. The path comes from LibraryApp's current session, so
 * a session with a whitelabel id must exist when getPath runs, because intValue() unboxes that id.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.LocationApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.LocationDefinitionGetProcessor;

public class LocationDefinitionsGetJob extends JsonApiJob2<LocationApiResponses.LocationDefinitionGetResponse> {
    public static final String JOB_CALLBACK = "api.GetLocationDetailDefinitionsJob.JOB_CALLBACK";

    public LocationDefinitionsGetJob(ServiceJob.ServiceJobManager manager, int jobId, Intent intent) {
        super(manager, jobId, intent);
    }

    @Override
    protected String getPath() {
        return "whitelabel/" + LibraryApp.getCurrent().getCurrentSession().getWhitelabelId().intValue() + "/location-extras-definition";
    }

    @Override
    protected TypeReference<LocationApiResponses.LocationDefinitionGetResponse> getTypeReference() {
        return new TypeReference<LocationApiResponses.LocationDefinitionGetResponse>() {};
    }

    @Override
    protected Intent handleResponse(LocationApiResponses.LocationDefinitionGetResponse response) {

        // The processor is looked up from the DataProcessorHolder singleton each time a response
        // is handled, not held in a field.
        DataProcessorHolder.getInstance().get(LocationDefinitionGetProcessor.class).
                processDefinitions(response.getDefinitions());

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
