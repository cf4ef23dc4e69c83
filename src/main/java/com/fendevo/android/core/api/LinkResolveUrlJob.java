/*
 * Asks the API to resolve the URL of a single link item, addressed by the menu and item ids in the
 * job intent. It returns that URL in the result intent under EXTRA_RESOLVED_LINK and writes
 * nothing to storage.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.LinkApiResponses;

public class LinkResolveUrlJob extends JsonApiJob2<LinkApiResponses.LinkResolveUrlResponse> {

    public static final String JOB_CALLBACK = "api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK";
    public static final String EXTRA_RESOLVED_LINK = "EXTRA_RESOLVED_LINK";

    public LinkResolveUrlJob(ServiceJob.ServiceJobManager manager, int jobId, Intent intent) {
        super(manager, jobId, intent);
    }

    @Override
    protected String getPath() {
        // Missing extras default to -1; menu 12 and item 7 give menu/12/link/7.
        return "menu/" + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1) + "/link/" + getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
    }

    @Override
    protected TypeReference<LinkApiResponses.LinkResolveUrlResponse> getTypeReference() {
        return new TypeReference<LinkApiResponses.LinkResolveUrlResponse>() {};
    }

    @Override
    protected Intent handleResponse(LinkApiResponses.LinkResolveUrlResponse response) {
        Intent resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
        // Only the url field is passed on, matching fields=url in getOptions, and callers read it
        // back with EXTRA_RESOLVED_LINK.
        resultIntent.putExtra(EXTRA_RESOLVED_LINK, response.getLink().url);
        return resultIntent;
    }

    @Override
    protected String getOptions() {
        return "resolve_url&fields=url";
    }
}
