/*
 * Asks the server for the like state of a list of media stream items in one menu and passes the
 * returned likes to the likes-sync processor. The item ids come from an integer list extra and are
 * sent as one comma-separated q parameter, added to whatever options the base class supplies.
 * handleResponse then returns an Ok result intent.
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
import com.fendevo.android.core.dataproviders.processor.MediaStreamSyncLikesProcessor;

import java.util.ArrayList;

public class MediaStreamSyncLikesJob extends JsonApiJob2<MediaStreamResponses.LikesSyncResponse> {

    public static final String JOB_CALLBACK = "api.MediaStreamSyncLikesJob.JOB_CALLBACK";



    public static final String EXTRA_ITEM_IDS = "EXTRA_ITEM_IDS";

    public static final String RESULT_LIKES = "RESULT_LIKES";



    public MediaStreamSyncLikesJob(APIService service, int remoteId, Intent intent) {
        super(service, remoteId, intent);
    }


    @Override
    protected String getPath() {
        return "menu/"
                + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)
                + "/mediastream/likes";
    }



    @Override
    protected String getOptions() {

        // The base class options are kept, so the q parameter is added to them rather than
        // replacing them.
        String options = super.getOptions();


        ArrayList ids = getJobIntent().getIntegerArrayListExtra(EXTRA_ITEM_IDS);
        // For ids [3, 7, 12] this gives "q=3,7,12".
        String queryValues = "q=" + TextUtils.join(",", ids);

        // With no base options the result is just "q=3,7,12"; otherwise "&" joins the two, as in
        // "a=1&q=3,7,12".
        if (true == TextUtils.isEmpty(options) ) {
            return queryValues;
        } else {
            return options + "&" + queryValues;
        }
    }

    @Override
    protected TypeReference<MediaStreamResponses.LikesSyncResponse> getTypeReference() {
        return new TypeReference<MediaStreamResponses.LikesSyncResponse>() {};
    }


    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.LikesSyncResponse response) {

        DataProcessorHolder.getInstance().get(MediaStreamSyncLikesProcessor.class)
                .processLikeSync(response.getLikes());

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
