/*
 * Job that fetches the details of one link in a menu. It hands the parsed link, with the menu and
 * item ids, to the link detail processor from DataProcessorHolder, then returns an Ok result
 * intent. It follows the same pattern as ItemDetailsGetJob but targets the link path.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.LinkApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.LinkDetailGetProcessor;

public class LinkDetailsGetJob extends JsonApiJob2<LinkApiResponses.LinkDetailGetResponse>{
    public final static String JOB_CALLBACK = "api.LinkDetailsGetJob" + ".JOB_CALLBACK";
    /**
     * Initialized after the superclass constructor, so both ids come from the job intent; each is
     * -1 when its extra is missing. For example, menu 2 and link 8 give menu/2/link/8.
     */
    int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
    int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

    public LinkDetailsGetJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        return new StringBuilder()
                .append("menu/")
                .append(menuId)
                .append("/link/")
                .append(itemId)
                .toString();
    }

    @Override
    protected TypeReference<LinkApiResponses.LinkDetailGetResponse> getTypeReference() {
        return new TypeReference<LinkApiResponses.LinkDetailGetResponse>() { };
    }

    @Override
    protected Intent handleResponse(LinkApiResponses.LinkDetailGetResponse response) {
        DataProcessorHolder.getInstance().get(LinkDetailGetProcessor.class)
                .processLinkDetails(menuId, itemId, response.getLink());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
