/*
 * Loads the extra details of one location, identified by menu id and item id, and stores them
 * through LocationDetailGetProcessor. The constructor reads both ids once from the job intent, and
 * getPath and handleResponse reuse them, so the request path and the processed record always refer
 * to the same pair.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.LocationApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.LocationDetailGetProcessor;

public class LocationDetailsGetJob extends JsonApiJob2<LocationApiResponses.LocationDetailsGetResponse> {

    public static final String JOB_CALLBACK = "api.LocationDetailsGetJob.JOB_CALLBACK";

    /**
     * Both default to -1 when the intent lacks the extra; menu 3 and item 40 give the path
     * menu/3/location/40.
     */
    int menuId;
    int objectId;

    public LocationDetailsGetJob(ServiceJob.ServiceJobManager manager, int jobId, Intent intent) {
        super(manager, jobId, intent);
        this.menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        this.objectId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
    }

    @Override
    protected String getPath() {
        return "menu/" + menuId + "/location/" + objectId;
    }

    @Override
    protected TypeReference<LocationApiResponses.LocationDetailsGetResponse> getTypeReference() {
        return new TypeReference<LocationApiResponses.LocationDetailsGetResponse>() {};
    }

    @Override
    protected Intent handleResponse(LocationApiResponses.LocationDetailsGetResponse response) {
        DataProcessorHolder.getInstance().get(LocationDetailGetProcessor.class).
                processExtrasDetails(menuId, objectId, response.getExtrasObject()
                );
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
