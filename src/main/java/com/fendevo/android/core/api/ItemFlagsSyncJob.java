/*
 * Base job that syncs the per-item flags of one menu. The path targets the menu's item flags, and
 * getOptions adds a modified_since query from the date the subclass supplies. The whole returned
 * flags collection then goes to the subclass's flags processor for that menu.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.dataproviders.processor.ItemFlagsProcessor;
import com.fendevo.android.core.model.Item;

import java.util.Date;

public abstract class ItemFlagsSyncJob<ItemType extends Item>
        extends JsonApiJob2<ItemApiResponses.ItemFlagsSyncResponse> {

    public final static String JOB_CALLBACK = "api.ItemFlagsSyncJob" + ".JOB_CALLBACK";

    public ItemFlagsSyncJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        return new StringBuilder()
                .append("menu/")
                .append(getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1))
                .append("/item/flags")
                .toString();
    }

    @Override
    protected String getOptions() {
        // Stays null when the subclass returns no date, in which case no query option is sent and
        // the request carries no time limit.
        String options = null;
        final Intent jobIntent = getJobIntent();
        final int menuId = jobIntent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        final Date modifiedSince = getModifiedSince(menuId);
        // The date is formatted as ISO 8601, so a zone offset such as +01:00 is sent as %2B01:00
        // instead of a bare plus sign.
        if (modifiedSince != null) {
            // '+' must be escaped in the query string
            options = "modified_since="+DateUtils.stringFromDate(modifiedSince, DateUtils.FORMAT_ISO8601)
                    .replaceAll("[\\+]", "%2B");
        }
        DLog.d(TAG, getClass().getSimpleName() + ".getPath() menuId:" + menuId + " modified:" + modifiedSince);
        return options;
    }

    @Override
    protected TypeReference<ItemApiResponses.ItemFlagsSyncResponse> getTypeReference() {
        return new TypeReference<ItemApiResponses.ItemFlagsSyncResponse>() { };
    }

    @Override
    protected Intent handleResponse(ItemApiResponses.ItemFlagsSyncResponse response) {
        // The menu id is read again from the intent rather than kept from getOptions; it is -1
        // when the extra is missing.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        getProcessor().processItemFlags(menuId, response.itemFlagsCollection);
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }


    protected abstract Date getModifiedSince(int menuId);

    protected abstract ItemFlagsProcessor getProcessor();

    protected abstract ItemType getItem(Integer itemId);
}
