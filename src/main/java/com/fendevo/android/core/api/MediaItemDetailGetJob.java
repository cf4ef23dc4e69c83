/*
 * Fetches a single media stream item and passes the parsed item to MediaItemDetailGetProcessor.
 * The menu and item ids are read from the constructor's intent argument, defaulting to -1, and
 * cached in fields that getPath uses.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MediaItemDetailGetProcessor;

public class MediaItemDetailGetJob extends JsonApiJob2<MediaStreamResponses.MediaItemSingleResponse> {

    public static final String JOB_CALLBACK = "api.MediaItemDetailGetJob.JOB_CALLBACK";

    /**
     * Captured once at construction; menu 5 and item 88 give the path menu/5/mediastream/88.
     */
    int mMenuId;
    int mItemId;

    public MediaItemDetailGetJob(APIService service, int jobId, Intent intent) {
        super(service, jobId, intent);
        mMenuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        mItemId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
    }

    @Override
    protected String getPath() {
        return "menu/"+mMenuId+"/mediastream/"+mItemId;
    }

    @Override
    protected TypeReference<MediaStreamResponses.MediaItemSingleResponse> getTypeReference() {
        return new TypeReference<MediaStreamResponses.MediaItemSingleResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.MediaItemSingleResponse response) {
        // Only the item from the response is handed on. The processor receives no menu or item id
        // from this job.
        DataProcessorHolder.getInstance().get(MediaItemDetailGetProcessor.class).processMediaItemDetails(response.getMediaItem());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

}
