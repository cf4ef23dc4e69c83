/*
 * Base job that loads the item list of one menu: either a page older than a given item, or the
 * changes since the last stored update. The parsed items go, together with the more-available
 * flag, to the subclass's list processor.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.dataproviders.processor.ItemsGetProcessor;
import com.fendevo.android.core.model.Item;

public abstract class ItemsGetJob<ItemType extends Item, JsonType extends ItemApiResponses.ItemJson,
        ResponseType extends ItemApiResponses.ItemsGetResponse<JsonType>>
        extends JsonApiJob2<ResponseType> {

    public final static String JOB_CALLBACK = "api.ItemsGetJob" + ".ITEMS_GET_JOB_CALLBACK";

    public ItemsGetJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
    }

    @Override
    protected String getOptions() {
        String options;
        final Intent intent = getJobIntent();
        final int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // An item id extra switches to paging: e.g. 42 gives before=42 and the stored date is not
        // consulted. Without it, the modified date of the item the subclass returns becomes
        // modified_since, with '+' escaped as %2B for the query. With no stored item, the options
        // stay null and no option is sent.
        final int beforeItemId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
        if (-1 != beforeItemId) {
            options = "before=" + beforeItemId;
        } else {
            final ItemType item = getLastModifiedItemForMenu(menuId);
            if (item != null) {
                options = "modified_since=" + DateUtils.stringFromDate(item.getModifiedDate(),
                        DateUtils.FORMAT_ISO8601).replaceAll("[\\+]", "%2B");
            } else {
                options = null;
            }
        }
        return options;
    }

    @Override
    protected Intent handleResponse(ResponseType response) {
        final Intent intent = getJobIntent();
        final int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // The same -1 default is forwarded, so the processor receives the same paging or refresh
        // mode the request used.
        final int beforeItemId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
        getProcessor().processItems(menuId, beforeItemId, response.getItems(), response.isMoreAvailable());
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

    protected abstract ItemType getLastModifiedItemForMenu(Integer menuId);

    protected abstract ItemsGetProcessor<JsonType> getProcessor();
}
