/*
 * Generic merge of feed items and their attachments into storage, with subclasses choosing the
 * item query and the provider. processItems upserts every incoming item inside one transaction and
 * reconciles each item's attachments by hash through processAttachmentsForItem. That step fills
 * shared save and delete lists, which are applied before the items are saved. processItemFlags and
 * processItemSocialCount patch items already stored, while processItemDetails builds an unsaved
 * copy for the provider. Each path ends with sendUpdate, and processItems also reports the menu
 * change to MenuUpdatedProcessor.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.Reflector;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.dataproviders.processor.ItemDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemFlagsProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemSocialCountProcessor;
import com.fendevo.android.core.dataproviders.processor.ItemsGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ItemProcessorImpl<ItemType extends Item, JsonType extends ItemApiResponses.ItemJson>
        extends BaseProcessor implements ItemsGetProcessor<JsonType>, ItemDetailGetProcessor<JsonType>, ItemFlagsProcessor, ItemSocialCountProcessor {

    @NonNull
    protected abstract List<ItemType> getItemsForIds(Set<Integer> ids, CDICStorage storage);

    protected abstract Class<? extends ItemProvider> getProvider();

    @Override
    public void processItems(Integer menuId, Integer sourceId, List<JsonType> items, boolean isFullFeed) {
        if(null == items || !isStarted()) {
            return;
        }

        final CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        List<ItemType> saves = new ArrayList<>();

        // One query loads only the stored items named in the batch; incoming items never cause
        // deletions here, so stored items missing from the batch are kept.
        List<ItemType> allItems = getItemsForIds(ItemApiResponses.ItemJson.getIds(items), storage);

        List<Attachment> attachmentSaves = new ArrayList<>();
        List<Attachment> attachmentDeletes = new ArrayList<>();

        for(int i = 0; i < items.size(); i++) {
            JsonType json = items.get(i);
            ItemType item = Item.objectWithId(allItems, json.id);

            if(null == item) {
                // Unmatched ids get a new entity of the subclass's item type, resolved
                // reflectively from its generic declaration.
                Class<ItemType> clazz = Reflector.getGenericType(getClass());
                item = storage.getEntityInstance(clazz);
            }

            saves.add(item);

            json.updateModel(item);
            // Runs after updateModel so the attachment lookup uses the item's updated object id;
            // nullSafe supplies a list where the JSON has none, and an empty list marks every
            // stored attachment of that item for deletion.
            processAttachmentsForItem(item, CollectionUtils.nullSafe(json.attachments), attachmentSaves, attachmentDeletes);

            DLog.d("DataProcessor", getClass().getSimpleName() + ".handleCollection() Processed item:" + item);
        }

        // Stale attachments are deleted before new ones are saved, and the items themselves are
        // saved last.
        storage.delete(attachmentDeletes);
        storage.save(attachmentSaves);
        storage.save(saves);

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        sendUpdate(new ProcessorUpdate(getProvider(), this));
        DataProcessorHolder.getInstance()
                .get(MenuUpdatedProcessor.class)
                .processMenuContentsUpdated(menuId);
    }

    @Override
    public void processItemDetails(Integer menuId, Integer itemId, JsonType itemDetail) {
        Class<ItemType> clazz = Reflector.getGenericType(getClass());
        final ItemType obj = getStorage().getEntityInstance(clazz);

        itemDetail.updateModel(obj);

        final List<Attachment> collect = new ArrayList<>();
        // Each attachment becomes a plain Attachment tied to obj's object id and is not persisted,
        // like obj itself.
        for(FilesJson.AttachmentJson a : itemDetail.attachments) {
            Attachment model = new Attachment();
            a.updateModel(model, obj.getObjectId());
            collect.add(model);
        }
        obj.setAttachments(collect);

        sendUpdate(new ProcessorUpdate(getProvider(), this, ObjectUpdatedArgs.with(obj)));
    }

    /**
     * Reconciles one item's attachments by hash and only appends to toSave and toDelete, leaving
     * writes to the caller's transaction. Each matched stored attachment is removed from the
     * working list, so what remains was not in the JSON; e.g. stored hashes a, b and incoming b, c
     * update b, create c and delete a.
     */
    protected void processAttachmentsForItem(@NonNull ItemType item, @NonNull List<FilesJson.AttachmentJson> attachmentJsons, @NonNull List<Attachment> toSave, @NonNull List<Attachment> toDelete) {
        CDICStorage storage = getStorage();
        List<Attachment> attachments = CollectionUtils.nullSafe(AttachmentFetchRequests.getAttachmentsForItemId(storage, item.getObjectId()).fetch());

        for (int i = 0; i < attachmentJsons.size(); i++) {
            FilesJson.AttachmentJson json = attachmentJsons.get(i);
            Attachment existingAttachment = Attachment.findWithHash(attachments, json.hash);

            if(null == existingAttachment) {
                existingAttachment = storage.getEntityInstance(Attachment.class);
            }
            else {
                attachments.remove(existingAttachment);
            }

            toSave.add(existingAttachment);

            json.updateModel(existingAttachment, item.getObjectId());

            // Checked after updateModel so the flag reflects the incoming JSON; an
            // offline-available attachment not yet present locally starts downloading at once,
            // while still inside the transaction and before it is saved.
            if(existingAttachment.isOfflineAvailable()) {
                if(!AttachmentController.getInstance().isAttachmentAvailable(existingAttachment)) {
                    AttachmentController.getInstance().downloadAttachment(LibraryApp.getCurrent(), existingAttachment);
                }
            }
        }
        toDelete.addAll(attachments);
    }

    @Override
    public void processItemFlags(Integer menuId, List<ItemApiResponses.ItemFlagsJson> flagsToApply) {
        // Null or empty input returns without opening a transaction or notifying the provider.
        if(flagsToApply == null || flagsToApply.isEmpty() || !isStarted()) {
            return;
        }


        final CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        // Fetch all items that might need updating (Only the given IDs's)
        Set<Integer> itemIds = new HashSet<>();

        // Ids go into a set so one query covers the batch; a repeated item_id still has each of
        // its entries applied in list order to the same object.
        for(int i = 0; i < flagsToApply.size(); i++) {
            itemIds.add(flagsToApply.get(i).item_id);
        }

        List<ItemType> allItems = getItemsForIds(itemIds, storage);
        List<ItemType> saves = new ArrayList<>();

        for(int i = 0; i < flagsToApply.size(); i++) {
            ItemApiResponses.ItemFlagsJson json = flagsToApply.get(i);
            ItemType item = Item.objectWithId(allItems, json.item_id);
            // Flags for items not stored locally are dropped; no new entity is created here.
            if(item != null) {
                json.flags.updateModel(item);
                saves.add(item);
            }
        }

        storage.save(saves);
        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }


        sendUpdate(new ProcessorUpdate(getProvider(), this));
    }

    @Override
    public void processItemSocialCount(Integer menuId, Integer itemId, Integer itemSocialCount) {
        // There is no isStarted check here; a missing item leaves storage untouched, but the
        // provider is still notified.
        final CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        Set<Integer> itemIds = new HashSet<>();
        itemIds.add(itemId);
        List<ItemType> allItems = getItemsForIds(itemIds, storage);

        ItemType item = Item.objectWithId(allItems, itemId);
        if(null != item) {
            item.updateSocialCount(itemSocialCount);
            storage.save(item);
        }

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }


        sendUpdate(new ProcessorUpdate(getProvider(), this));
    }
}
