/*
 * Deletes one media stream item on the server with an HTTP DELETE to
 * menu/<menu>/mediastream/<item>, then tells MediaItemDeleteProcessor which item was removed. The
 * menu and item ids come from the job intent, defaulting to -1. getPath and handleResponse read
 * them separately, so both see the same values only while the intent stays unchanged between the
 * calls.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MediaItemDeleteProcessor;

public class MediaItemDeleteJob extends JsonApiJob2<BaseResponse> {

    public static final String JOB_CALLBACK = "api.MediaItemDeleteJob.JOB_CALLBACK";

    public MediaItemDeleteJob(APIService service, int jobId, Intent intent) {
        super(service, jobId, intent);
    }

    @Override
    protected String getPath() {
        return "menu/"+getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)+"/mediastream/"+getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.DELETE;
    }

    @Override
    protected TypeReference<BaseResponse> getTypeReference() {
        return new TypeReference<BaseResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull BaseResponse response) {

        // The response body is not inspected; the deletion is processed with the ids taken from
        // the request intent.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

        DataProcessorHolder.getInstance().get(MediaItemDeleteProcessor.class).processMediaItemDeleted(menuId, itemId);

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }
}
