/*
 * Base job that refreshes one item's social count. It requests the item limited to its id and
 * social count fields, then passes the count with the menu and item ids to the subclass's social
 * count processor.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.dataproviders.processor.ItemSocialCountProcessor;
import com.fendevo.android.core.model.Item;

public abstract class ItemSocialCountJob<ItemType extends Item>
        extends JsonApiJob2<ItemApiResponses.ItemGetSocialCountResponse> {

    public final static String JOB_CALLBACK = "api.ItemSocialCountJob" + ".JOB_CALLBACK";
    /**
     * Read from the intent in the constructor and reused by getPath and handleResponse; each is -1
     * when its extra is missing.
     */
    private int menuId;
    private int itemId;

    public ItemSocialCountJob(ServiceJob.ServiceJobManager jobManager, int jobId,
                              Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
        menuId = jobIntent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        itemId = jobIntent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
    }

    @Override
    protected String getPath() {
        // The fields query is built into the path itself, e.g. menu 3 and item 9 give
        // menu/3/item/9?fields=id,social_count, asking for only the id and social_count fields.
        return new StringBuilder()
                .append("menu/")
                .append(menuId)
                .append("/item/")
                .append(itemId)
                .append("?fields=id,social_count")
                .toString();
    }

    @Override
    protected TypeReference<ItemApiResponses.ItemGetSocialCountResponse> getTypeReference() {
        return new TypeReference<ItemApiResponses.ItemGetSocialCountResponse>() { };
    }

    @Override
    protected Intent handleResponse(ItemApiResponses.ItemGetSocialCountResponse response) {
        getProcessor().processItemSocialCount(menuId, itemId, response.item.social_count);
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

    protected abstract ItemSocialCountProcessor getProcessor();

    protected abstract ItemType getItem(Integer itemId);
}
