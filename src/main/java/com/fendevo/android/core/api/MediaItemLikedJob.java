/*
 * Registers a like on one media stream item with a PUT to menu/<menu>/mediastream/<item>/like. It
 * feeds the updated item from the response to MediaItemLikeProcessor. The ids come from intent
 * extras, defaulting to -1, and the job returns an Ok result intent once processing finishes.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikeProcessor;

public class MediaItemLikedJob extends JsonApiJob2<MediaStreamResponses.MediaItemSingleResponse> {

    public static final String JOB_CALLBACK = "api.MediaItemLikedJob.JOB_CALLBACK";

    public MediaItemLikedJob(APIService service, int jobId, Intent intent) {
        super(service, jobId, intent);
    }

    @Override
    protected String getPath() {
        return "menu/"+getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)+"/mediastream/"+getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1)+"/like";
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        // A PUT on the like sub-resource, whose response is parsed as a single item, the same type
        // MediaItemDetailGetJob uses.
        return HttpRequest.HttpMethod.PUT;
    }

    @Override
    protected TypeReference<MediaStreamResponses.MediaItemSingleResponse> getTypeReference() {
        return new TypeReference<MediaStreamResponses.MediaItemSingleResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.MediaItemSingleResponse response) {

        // The processed state is the server's copy of the item from the response, not a toggle
        // applied locally.
        DataProcessorHolder.getInstance().get(MediaItemLikeProcessor.class).processMediaItemLiked(response.getMediaItem());

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
