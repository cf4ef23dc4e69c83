/*
 * Base job that fetches the details of one item of a menu. The path is built from the menu and
 * item id extras. The parsed response's item is passed, with both ids, to the subclass's detail
 * processor, and an Ok result intent is returned.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.dataproviders.processor.ItemDetailGetProcessor;

public abstract class ItemDetailsGetJob<JsonType extends ItemApiResponses.ItemJson,
        ResponseType extends ItemApiResponses.ItemDetailGetResponse<JsonType>>
        extends JsonApiJob2<ResponseType> {
    public final static String JOB_CALLBACK = "api.ItemGetSingleJob" + ".JOB_CALLBACK";
    /**
     * Field initializers run after the superclass constructor returns, so the extras are read once
     * per job. A missing extra leaves -1, giving a path such as menu/-1/item/5.
     */
    int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
    int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

    public ItemDetailsGetJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        return new StringBuilder()
                .append("menu/")
                .append(menuId)
                .append("/item/")
                .append(itemId)
                .toString();
    }

    @Override
    protected Intent handleResponse(ResponseType response) {
        final ItemDetailGetProcessor<JsonType> processor = getProcessor();
        processor.processItemDetails(menuId, itemId, response.getItem());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

    protected abstract ItemDetailGetProcessor<JsonType> getProcessor();
}
