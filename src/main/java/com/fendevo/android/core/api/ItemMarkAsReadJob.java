/*
 * Base job that sets the read state of one item with a PUT to its flags path, sending a small JSON
 * body built from two boolean intent extras. The server returns the flags for that item. These are
 * wrapped in a one-element list and passed to the same flags processor used for bulk flag syncs.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.dataproviders.processor.ItemFlagsProcessor;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemMarkAsReadJob<ItemType extends Item>
        extends JsonApiJob2<ItemApiResponses.ItemMarkAsReadResponse> {

    public final static String JOB_CALLBACK = "api.ItemMarkAsReadJob" + ".JOB_CALLBACK";
    /**
     * Extras read by getJsonBody; both default to true when absent.
     */
    public static final String EXTRA_OPENED_VALUE = "extra_opened_value";
    public static final String EXTRA_MARK_VALUE = "extra_mark_value";

    public ItemMarkAsReadJob(ServiceJob.ServiceJobManager jobManager, int jobId,
                             Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        // The body for this request comes from getJsonBody and is written by
        // JsonApiJob2.handleOutput.
        return HttpRequest.HttpMethod.PUT;
    }

    @Override
    protected String getPath() {
        final Intent intent = getJobIntent();
        return new StringBuilder()
                .append("menu/")
                .append(intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1))
                .append('/')
                .append("item/")
                .append(intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1))
                .append("/flags")
                .toString();
    }

    @Override
    protected Map<String, ?> getJsonBody() {
        final Map<String, Object> jsonMap = new HashMap<>();
        // Opened takes priority: when it is true, marked_as_read is forced true and the mark extra
        // is ignored, giving {opened: true, marked_as_read: true}. Only when opened is false does
        // the mark extra decide, e.g. mark false gives {marked_as_read: false}. With neither extra
        // set, both defaults are true, so the first form is sent.
        final boolean openedValue = getJobIntent().getBooleanExtra(EXTRA_OPENED_VALUE, true);
        final boolean markValue = getJobIntent().getBooleanExtra(EXTRA_MARK_VALUE, true);
        if (openedValue == true) {
            jsonMap.put("opened", true);
            jsonMap.put("marked_as_read", true);
        } else {
            jsonMap.put("marked_as_read", markValue);
        }
        return jsonMap;
    }

    @Override
    protected TypeReference<ItemApiResponses.ItemMarkAsReadResponse> getTypeReference() {
        return new TypeReference<ItemApiResponses.ItemMarkAsReadResponse>() { };
    }

    @Override
    protected Intent handleResponse(ItemApiResponses.ItemMarkAsReadResponse response) {
        final int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // The processor takes a list, so the single flags object is wrapped; a capacity of one
        // fits it exactly.
        final List<ItemApiResponses.ItemFlagsJson> flagsJsonListForProcessor =
                new ArrayList<>(1);
        flagsJsonListForProcessor.add(response.itemFlags);
        getProcessor().processItemFlags(menuId, flagsJsonListForProcessor);
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }

    protected abstract ItemFlagsProcessor getProcessor();

    protected abstract ItemType getItem(Integer itemId);
}
