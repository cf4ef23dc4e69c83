/*
 * Turns media stream JSON into stored MediaItem, MediaAttachment and MediaItemGap records and
 * announces each change to MediaStreamProvider listeners through sendUpdate. The write paths open
 * a storage transaction, call setTransactionSuccessful only after every save and delete, and call
 * endTransaction in a finally block even if a step throws. A gap is saved for the last item of a
 * page when more items are available. A later page fetched with that item as refId deletes the
 * gap. processAttachments is shared by the list, detail and post paths. Every path except
 * processMediaItemDetails returns early when the processor is not started.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MediaItemDeleteProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikeProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemPostProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamSyncLikesProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;
import com.fendevo.android.core.model.MediaItemLikeFlags;
import com.fendevo.android.core.model.Session;

import java.util.ArrayList;
import java.util.List;

public class MediaItemProcessor extends BaseProcessor implements MediaStreamGetProcessor, MediaStreamSyncLikesProcessor, MediaItemDetailGetProcessor, MediaItemPostProcessor, MediaItemLikeProcessor, MediaItemDeleteProcessor, MediaItemLikersProcessor{

    @Override
    public void processMediaItems(int menuId, List<MediaStreamResponses.MediaItemJson> mediaItemJsonList, boolean moreAvailable, int page, int refId) {
        // A null list returns before any transaction starts. An empty list still runs: no items or
        // new gap are made, but the old gap for refId is deleted and an update is sent.
        if(mediaItemJsonList == null) return;
        if(!isStarted()) return;

        CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        Session session = LibraryApp.getCurrent().getCurrentSession();

        List<MediaItem> processedItems = new ArrayList<>();
        List<MediaAttachment> attachments = new ArrayList<>();
        for(MediaStreamResponses.MediaItemJson itemJson : mediaItemJsonList){
            // Each JSON entry gets a fresh entity instance, not a fetch of the stored item with
            // that id, and updateModel fills it using the current session's user id.
            MediaItem item = storage.getEntityInstance(MediaItem.class);
            itemJson.updateModel(item, session.getUserId());
            processedItems.add(item);
            attachments.addAll(processAttachments(storage, itemJson));
        }

        // refId -1 marks the top page; any other value is the item the page was loaded from. Only
        // the first gap found for that menu and refId is deleted.
        if(-1 != refId) {
            List<MediaItemGap> gaps = MediaStreamFetchRequests.getGapForId(storage, menuId, refId).fetch();
            MediaItemGap oldGap = CollectionUtils.first(gaps);
            if (oldGap != null) {
                storage.delete(oldGap);
                DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() Deleted old gap:" + oldGap);
            }
        }

        // Example: a page of 20 items with moreAvailable true saves one gap keyed to the menu id
        // and object id of the 20th item. A later call with refId set to that id removes it. With
        // moreAvailable false, or an empty page, no gap is added.
        MediaItem lastItem = CollectionUtils.last(processedItems);
        if(lastItem != null && true == moreAvailable){
            MediaItemGap gap = new MediaItemGap(lastItem.getMenuId(), lastItem.getObjectId());
            storage.save(gap);
            DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() Inserted new gap:" + gap);
        }

        // Within this path, attachments are saved before their items, and both are saved in the
        // same transaction as the gap changes.
        storage.save(attachments);
        storage.save(processedItems);
        DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() saved " + processedItems.size() + " items");
        DLog.i("DataProcessor", getClass().getSimpleName() + ".processMediaItems() saved " + attachments.size() + " attachments");

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        if(-1 == refId) { // Top page of items: mark the menu contents as updated
            DataProcessorHolder.getInstance().get(MenuUpdatedProcessor.class).processMenuContentsUpdated(menuId);
        }
        // The update is sent only after endTransaction, so listeners are told once all of this
        // page's writes have gone through the transaction.
        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processMediaItemDetails(MediaStreamResponses.MediaItemJson json) {
        // Detail results are built in memory only: nothing is saved, there is no started check,
        // and the item with its attachments reaches listeners through ObjectUpdatedArgs.
        MediaItem item = getStorage().getEntityInstance(MediaItem.class);
        json.updateModel(item, LibraryApp.getCurrent().getCurrentSession().getUserId());
        item.setAttachments(MediaItemProcessor.processAttachments(getStorage(), json));
        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this, ObjectUpdatedArgs.with(item)));
    }

    @Override
    public void processMediaItemPosted(MediaStreamResponses.MediaItemJson json) {
        if(null == json) return;
        if(!isStarted()) return;

        CDICStorage storage = getStorage();
        storage.beginTransaction();

        // postedItem is final so that the anonymous MediaStreamItemPostedArgs below can return it
        // after the transaction.
        final MediaItem postedItem = storage.getEntityInstance(MediaItem.class);
        try {
        json.updateModel(postedItem, LibraryApp.getCurrent().getCurrentSession().getUserId());

        // The top item is fetched before postedItem is saved, so it is the previous newest item.
        // If one exists, the provider is asked to load the items between it and the new post. That
        // request starts inside the open transaction.
        MediaItem topItem = CollectionUtils.first(MediaStreamFetchRequests.getTopItemForMenu(storage, postedItem.getMenuId()).fetch());
        if(topItem != null){
            DataProviderHolder.getInstance().get(MediaStreamProvider.class).loadGapBetweenItems(postedItem.getMenuId(), postedItem, topItem);
        }

        storage.save(postedItem);
        storage.save(MediaItemProcessor.processAttachments(storage, json));

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this, new MediaStreamProvider.MediaStreamItemPostedArgs() {
            @Override
            public MediaItem getPostedItem() {
                return postedItem;
            }
        }));
    }

    @Override
    public void processMediaItemLiked(MediaStreamResponses.MediaItemJson json) {
        if(null == json) return;
        if(!isStarted()) return;

        CDICStorage storage = getStorage();
        // Only an item already in storage is updated. If the liked item is not stored, nothing is
        // saved, but listeners are still notified.
        MediaItem likedItem = CollectionUtils.first(MediaStreamFetchRequests.getItemForId(storage, json.id).fetch());
        if( likedItem != null){
            json.updateModel(likedItem, LibraryApp.getCurrent().getCurrentSession().getUserId());
            storage.save(likedItem);
        }

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processLikeSync(List<MediaItemLikeFlags> likeFlags) {
        if(null == likeFlags) return;
        if(!isStarted()) return;

        CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        List<MediaItem> updatedItems = new ArrayList<>();
        for(MediaItemLikeFlags flags : likeFlags){
            // Each flag triggers its own fetch by item id. Flags for items not in storage are
            // skipped, so updatedItems can be shorter than likeFlags.
            MediaItem item = CollectionUtils.first(MediaStreamFetchRequests.getItemForId(storage, flags.getItemId()).fetch());
            if(item != null){
                item.syncLikes(flags.getDidLike(), flags.getLikeCount());
                updatedItems.add(item);
            }
        }

        storage.save(updatedItems);

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processMediaItemDeleted(Integer menuId, Integer itemId) {
        if(!isStarted()) return;

        CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        MediaItem item = CollectionUtils.first(MediaStreamFetchRequests.getItemForId(storage, itemId).fetch());
        // Attachments and gaps go through nullSafe before delete. The gap lookup uses the deleted
        // item's id as the reference id, so a gap pointing at this item is removed with it.
        List<MediaAttachment> attachments = CollectionUtils.nullSafe(MediaStreamFetchRequests.getAttachmentsForItem(storage, itemId).fetch());
        List<MediaItemGap> gaps = CollectionUtils.nullSafe(MediaStreamFetchRequests.getGapForId(storage, menuId, itemId).fetch());

        storage.delete(attachments);
        storage.delete(gaps);
        storage.delete(item);

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this));
    }

    @Override
    public void processLikersForItem(int itemId, List<MediaStreamResponses.MediaStreamUserJson> likerItemList) {
        if(null == likerItemList) return;
        if(!isStarted()) return;

        // The likers list is filled after the anonymous args is created, through getLikers(),
        // which returns the same list instance every time.
        MediaStreamProvider.MediaItemLikersUpdatedArgs args = new MediaStreamProvider.MediaItemLikersUpdatedArgs() {
            List<String> likers = new ArrayList<>();
            @Override
            public List<String> getLikers() {
                return likers;
            }
        };

        for(MediaStreamResponses.MediaStreamUserJson json : likerItemList){
            String user = json.getAlias();
            // The alias is preferred. When the alias is null or empty the username is used, and it
            // is added as is even if it is also empty.
            if(TextUtils.isEmpty(user)) user = json.getUsername();
            args.getLikers().add(user);
        }
        sendUpdate(new ProcessorUpdate(MediaStreamProvider.class, this, args));
    }

    /**
     * Package-private static helper with no started check. A null attachment list from the JSON
     * becomes empty through nullSafe. Each attachment is filled from both its own JSON and the
     * parent item JSON. It returns unsaved entities, and the callers decide when to save them.
     */
    static List<MediaAttachment> processAttachments(CDICStorage storage, MediaStreamResponses.MediaItemJson json){
        List<MediaAttachment> processed = new ArrayList<>();

        List<MediaStreamResponses.MediaAttachmentJson> attachments = CollectionUtils.nullSafe(json.getAttachments());
        for(int i = 0; i < attachments.size(); i++){
            MediaStreamResponses.MediaAttachmentJson attachmentJson = attachments.get(i);
            MediaAttachment attachment = storage.getEntityInstance(MediaAttachment.class);
            attachmentJson.updateModel(json, attachment);
            processed.add(attachment);
        }

        return processed;
    }
}
