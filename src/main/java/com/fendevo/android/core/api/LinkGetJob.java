/*
 * Fetches the links of one menu from the API and hands them to LinksGetProcessor for storage. The
 * menu id comes from the job intent's EXTRA_MENU_ID extra, defaulting to -1 when absent, and
 * getPath, getOptions and handleResponse each read it again rather than caching it. getOptions
 * looks up the most recently modified link already stored for that menu so the request can be
 * limited to later changes. With no stored link, the request asks for a count of 50.
 * handleResponse returns an Ok result intent once the links are processed.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.LinkApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LinksGetProcessor;
import com.fendevo.android.core.model.Link;

public class LinkGetJob extends JsonApiJob2<LinkApiResponses.LinksGetResponse> {

    public static final String JOB_CALLBACK = "api.LinkGetJob.LINK_GET_JOB_CALLBACK";

    public LinkGetJob(ServiceJob.ServiceJobManager manager, int jobId, Intent intent) {
        super(manager, jobId, intent);
    }

    @Override
    protected TypeReference<LinkApiResponses.LinksGetResponse> getTypeReference() {
        // The empty anonymous subclass keeps the full generic type at runtime, which Jackson needs
        // in spite of type erasure.
        return new TypeReference<LinkApiResponses.LinksGetResponse>() {};
    }

    @Override
    protected String getPath() {
        return "menu/" + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1) + "/link";
    }

    protected Link getLastModifiedItemForMenu(int menuId) {
        CDICStorage storage = getStorage();
        // Returns the newest stored link for the menu. getOptions treats a null result as nothing
        // stored yet for this menu.
        return CollectionUtils.first(LinkFetchRequests.getLastModifiedLinkForMenu(storage, menuId).fetch());
    }

    @Override
    protected String getOptions() {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        Link lastModifiedLink = getLastModifiedItemForMenu(menuId);
        String options = "count=50";

        if (null != lastModifiedLink) {
            // ISO 8601 offsets contain '+', which a query string would decode as a space, so it is
            // percent-encoded; an offset of +01:00 is sent as %2B01:00.
            String dateString = DateUtils.stringFromDate(lastModifiedLink.getModifiedDate(), DateUtils.FORMAT_ISO8601).replaceAll("[\\+]", "%2B");
            options = "&modified_since=" + dateString;
        }

        return options;
    }

    protected LinksGetProcessor getProcessor() {
        return DataProcessorHolder.getInstance().get(LinksGetProcessor.class);
    }

    @Override
    protected Intent handleResponse(LinkApiResponses.LinksGetResponse response) {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        getProcessor().processLinks(menuId, response.getLinks());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
