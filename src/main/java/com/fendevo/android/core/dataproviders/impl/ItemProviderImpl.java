/*
 * Generic provider for items of one type, which a subclass names through getItemType. Load, sync
 * and flag methods start API jobs tagged with that type and return the helper's result, or null
 * when the provider is not started. Read methods run a FetchRequest on a background task that also
 * loads each item's attachments before the callback runs. While the provider is started, a
 * receiver for four item job actions forwards job errors to the update listeners.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.model.Item;

import java.util.List;

public abstract class ItemProviderImpl<ItemType extends Item> extends BaseProvider implements ItemProvider<ItemType> {
    /**
     * Errors from any of the item job broadcasts reach the listeners with this provider as the
     * source.
     */
    CallbackReceiver mItemJobCallback = new ErrorCallbackReceiver() {
        @Override
        public void onError(Intent intent, IncrowdException exception) {
            onUpdateError(ItemProviderImpl.this, exception);
        }
    };

    @Override
    public void start(Context context) {
        super.start(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("api.ItemsGetJob.ITEMS_GET_JOB_CALLBACK");
        filter.addAction("api.ItemGetSingleJob.JOB_CALLBACK");
        filter.addAction("api.ItemFlagsSyncJob.JOB_CALLBACK");
        filter.addAction("api.ItemSocialCountJob.JOB_CALLBACK");
        mItemJobCallback.register(context, filter);
    }

    @Override
    public void stop() {
        // Unregistering precedes super.stop, which clears the context that unregister reads.
        mItemJobCallback.unregister(getContext());
        super.stop();
    }

    @Override
    public String loadNewItemsForMenu(Integer menuId) {
        if (isStarted())
            return APIServiceHelper.getItemsForMenu(getContext(), menuId, getItemType());
        else
            return null;
    }

    @Override
    public String loadItem(Integer itemId, Integer menuId) {
        if (isStarted())
            return APIServiceHelper.getItem(getContext(), itemId, menuId, getItemType());
        else
            return null;
    }

    @Override
    public String syncItemFlagsForMenu(Integer menuId) {
        if (isStarted())
            return APIServiceHelper.updateReadListForMenu(getContext(), menuId, getItemType());
        else
            return null;
    }

    /**
     * Passes true where markItemAsRead passes false. It also always passes true in the position
     * that markItemAsRead fills from notifyServer.
     */
    @Override
    public String markItemAsOpened(Integer itemId, Integer menuId) {
        if (isStarted())
            return APIServiceHelper.updateItemFlags(getContext(), itemId, menuId, true, true, getItemType());
        else
            return null;
    }

    @Override
    public String markItemAsRead(Integer itemId, Integer menuId, boolean notifyServer) {
        if (isStarted())
            return APIServiceHelper.updateItemFlags(getContext(), itemId, menuId, false, notifyServer, getItemType());
        else
            return null;
    }

    @Override
    public String updateItemSocialCount(Integer itemId, Integer menuId) {
        if (isStarted())
            return APIServiceHelper.updateItemSocialCount(getContext(), itemId, menuId, getItemType());
        else
            return null;
    }

    /**
     * Type string sent with every API job from this provider, for example "event" in
     * EventProviderImpl.
     */
    abstract protected String getItemType();

    public void getItems(FetchRequest<ItemType> fetchRequest, Callback<List<ItemType>> callback) {
        // The storage current at the time of this call is captured in the task and later used for
        // the attachment queries.
        ItemAsyncFetch<ItemType> task = new ItemAsyncFetch<>(fetchRequest, callback, getStorage());
        startAsyncFetchTask(task);
    }

    /**
     * Single-item reads reuse the list path and deliver only the first element, and errors are
     * forwarded unchanged.
     */
    protected void getItem(FetchRequest<ItemType> fetchRequest, final Callback<ItemType> callback) {
        getItems(fetchRequest, new Callback<List<ItemType>>() {
            @Override
            public void onSuccess(List<ItemType> result) {
                callback.onSuccess(CollectionUtils.first(result));
            }

            @Override
            public void onError(IncrowdException error) {
                callback.onError(error);
            }
        });
    }

    protected static class ItemAsyncFetch<ItemType extends Item> extends AsyncFetch<ItemType> {
        private final CDICStorage mStorage;

        public ItemAsyncFetch(@NonNull FetchRequest<ItemType> fetchRequest, @NonNull Callback<List<ItemType>> callback, CDICStorage storage) {
            super(fetchRequest, callback);
            mStorage = storage;
        }

        @Override
        protected List<ItemType> doInBackground(Void... params) {
            // The superclass runs the fetch. A null result is returned as is, with no attachment
            // queries.
            List<ItemType> results = super.doInBackground(params);

            if (results != null) {
                for (int i = 0, len = results.size(); i < len; i++) {
                    Item cur = results.get(i);
                    // One attachment query runs per item on the background thread, and its result
                    // is set as that item's attachments.
                    cur.setAttachments(AttachmentFetchRequests.getAttachmentsForItemId(mStorage, cur.getObjectId()).fetch());
                }
            }

            return results;
        }
    }
}
