/*
 * Fetches a page of media stream items for one menu and passes them to the media stream processor.
 * The path comes from the menu id extra, and the query string comes from the optional since,
 * before and limit extras. After Jackson parses the body into the response type, handleResponse
 * passes the items, the more-available flag and the same since and before ids to the processor,
 * then returns an Ok result intent. Paging is set entirely by the job intent's extras, which each
 * method reads again rather than keeping in fields.
 */
package com.fendevo.android.core.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamGetJob extends JsonApiJob2<MediaStreamResponses.MediaStreamGetResponse> {

    public static final String JOB_CALLBACK = "api.MediaStreamGetJob.JOB_CALLBACK";

    public static final String EXTRA_ITEM_LIMIT = "EXTRA_ITEM_LIMIT";
    public static final String EXTRA_SINCE_ID = "EXTRA_SINCE_ID";
    public static final String EXTRA_BEFORE_ID = "EXTRA_BEFORE_ID";
    /**
     * -1 means "not set": a limit of -1 leaves the limit parameter out of the query.
     */
    public static final int LOAD_LIMIT_DEFAULT = -1;



    public MediaStreamGetJob(APIService service, int remoteId, Intent intent) {
        super(service, remoteId, intent);
    }

    @Override
    protected String getPath() {
        // The menu id extra must be set; without it the path becomes menu/-1/mediastream.
        return "menu/"
                + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)
                + "/mediastream";
    }

    @Override
    protected String getOptions() {
        Intent jobIntent = getJobIntent();

        int sinceId = jobIntent.getIntExtra(EXTRA_SINCE_ID, -1);
        int beforeId = jobIntent.getIntExtra(EXTRA_BEFORE_ID, -1);
        int limit = jobIntent.getIntExtra(EXTRA_ITEM_LIMIT, -1);


        // Each extra equal to -1 is skipped. With since=10, before unset and limit=20 the result
        // is "since=10&limit=20", and with none set it is an empty string.
        List<String> components = new ArrayList<String>();
        if (-1 != sinceId) {
            components.add("since=" + sinceId);
        }
        if (-1 != beforeId) {
            components.add("before=" + beforeId);
        }
        if (-1 != limit) {
            components.add("limit=" + limit);
        }


        return TextUtils.join("&", components);
    }

    @Override
    protected TypeReference<MediaStreamResponses.MediaStreamGetResponse> getTypeReference() {
        return new TypeReference<MediaStreamResponses.MediaStreamGetResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.MediaStreamGetResponse response) {
        Intent intent = getJobIntent();

        // The since and before ids used to build the query are passed on with the items, so the
        // processor gets the same paging window the request used.
        int sinceId = intent.getIntExtra(EXTRA_SINCE_ID, -1);
        int beforeId = intent.getIntExtra(EXTRA_BEFORE_ID, -1);
        int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

        DataProcessorHolder.getInstance().get(MediaStreamGetProcessor.class)
                .processMediaItems(menuId, response.getMediaItems(), response.isMoreAvailable(), sinceId, beforeId);


        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

}
