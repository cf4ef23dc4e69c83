/*
 * Event flavour of the item provider. Each read method picks an event FetchRequest and hands it to
 * ItemProviderImpl, which runs it asynchronously and fills in attachments. The string "event" is
 * the type sent with every API job.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.model.Event;

import java.util.List;

public class EventProviderImpl extends ItemProviderImpl<Event> implements EventProvider {

    @Override
    public void getItemsForMenu(Integer menuId, Callback<List<Event>> callback) {
        getItems(EventFetchRequests.getItemsForMenu(getStorage(), menuId), callback);
    }

    @Override
    public void getItem(Integer itemId, Callback<Event> callback) {
        // getItem delivers only the first of the fetched events to the callback.
        getItem(EventFetchRequests.getItemForId(itemId, getStorage()), callback);
    }

    @Override
    public void getSingleItemMenu(Integer menuId, Callback<Event> callback) {
        getItem(EventFetchRequests.getSingleItemMenu(menuId, getStorage()), callback);
    }

    @Override
    protected String getItemType() {
        return "event";
    }
}
