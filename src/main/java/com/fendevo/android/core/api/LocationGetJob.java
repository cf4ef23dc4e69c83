/*
 * Syncs the locations of one menu. getOptions finds the most recently modified location stored for
 * that menu and turns its date into an incremental query. handleResponse hands the returned list
 * to LocationGetProcessor together with the menu id. The menu id comes from EXTRA_MENU_ID,
 * defaulting to -1, and each method reads it again.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.LocationApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.LocationFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LocationGetProcessor;
import com.fendevo.android.core.model.Location;

public class LocationGetJob extends JsonApiJob2<LocationApiResponses.LocationGetResponse> {

    public static final String JOB_CALLBACK = "api.LocationGetJob.JOB_CALLBACK";

    public LocationGetJob(ServiceJob.ServiceJobManager manager, int jobId, Intent intent) {
        super(manager, jobId, intent);
    }

    @Override
    protected String getPath() {
        return "menu/" + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1) + "/location";
    }

    @Override
    protected String getOptions() {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        Location locationForMenu =
                CollectionUtils.first(LocationFetchRequests.
                        getLastModifiedLocationForMenu(menuId, getStorage()).fetch());

        // Exactly one parameter is produced: modified_since when a stored location exists,
        // otherwise count=-1, so an empty store sends a request without a date filter.
        String options = "";

        if (null != locationForMenu)
        {
            // The '+' of the ISO 8601 offset is percent-encoded so it is not read as a space in
            // the query; an offset of +02:00 is sent as %2B02:00.
            String dateString =
                    DateUtils.stringFromDate(locationForMenu.getModifiedDate(),
                            DateUtils.FORMAT_ISO8601).replaceAll("[\\+]", "%2B");
            options += "modified_since="+ dateString;
        }
        else
        {
            options += "count=-1";
        }

        return options;
    }

    @Override
    protected TypeReference<LocationApiResponses.LocationGetResponse> getTypeReference() {
        return new TypeReference<LocationApiResponses.LocationGetResponse>() {};
    }

    @Override
    protected Intent handleResponse(LocationApiResponses.LocationGetResponse response) {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        DataProcessorHolder.getInstance().get(LocationGetProcessor.class)
                .processExtras(menuId, response.getList());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

}
