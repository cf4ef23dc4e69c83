/*
 * Retrieves the users who liked one media stream item from menu/<menu>/mediastream/<item>/likes
 * and passes them to MediaItemLikersProcessor, keyed by the item id. Both ids come from intent
 * extras, defaulting to -1.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor;

public class MediaItemGetLikersJob extends JsonApiJob2<MediaStreamResponses.LikersGetResponse> {

    public static final String JOB_CALLBACK = "api.MediaItemGetLikersJob.JOB_CALLBACK";

    public MediaItemGetLikersJob(APIService service, int jobId, Intent intent) {
        super(service, jobId, intent);
    }

    @Override
    protected String getPath() {
        return "menu/"+getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)+"/mediastream/"+getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1)+"/likes";
    }

    @Override
    protected TypeReference<MediaStreamResponses.LikersGetResponse> getTypeReference() {
        return new TypeReference<MediaStreamResponses.LikersGetResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.LikersGetResponse response) {

        // The result intent is created before the likers are processed, but if
        // processLikersForItem throws, it is never returned.
        Intent result = APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);

        // Only the item id is passed on; the menu id is used just in the request path.
        DataProcessorHolder.getInstance().get(MediaItemLikersProcessor.class).processLikersForItem(getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1), response.getLikers());

        return result;
    }
}
