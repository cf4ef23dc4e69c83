/*
 * Builds storage queries for media items, their attachments and the gap markers between items,
 * plus a loader that joins them. Each static method returns an unexecuted FetchRequest whose
 * predicate arguments are the ids turned into text. MediaItemLoader runs its own request, then
 * runs the attachment and gap requests for every returned item and stores their results on that
 * item. One load therefore costs one query plus two per item.
 */
package com.fendevo.android.core.dataproviders.db;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectLoader;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;

import java.util.List;

public class MediaStreamFetchRequests {
    /**
     * Every MediaItem whose menuId equals the given one, ordered by createdDate with flag 1. A
     * null menuId is concatenated into the text "null" rather than turned into an is-null test.
     */
    public static FetchRequest<MediaItem> getItemsForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(MediaItem.class, storage)
            .setPredicate("menuId = ?", "" + menuId)
            .addSortDescriptor(new SortDescriptor("createdDate", 1))
            .build();
    }

    /**
     * Same filter and order as getItemsForMenu but capped at one row, so the result is the first
     * item of that ordering or an empty list.
     */
    public static FetchRequest<MediaItem> getTopItemForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(MediaItem.class, storage)
            .setPredicate("menuId = ?", "" + menuId)
            .addSortDescriptor(new SortDescriptor("createdDate", 1))
            .setFetchLimit(1)
            .build();
    }

    public static FetchRequest<MediaItem> getItemForId(ManagedObjectStorage storage, Integer itemId) {
        return new FetchRequest.Builder<>(MediaItem.class, storage)
            .setPredicate("objectId = ?", "" + itemId)
            .setFetchLimit(1)
            .addSortDescriptor(new SortDescriptor("createdDate", 1))
            .build();
    }

    public static FetchRequest<MediaAttachment> getAttachmentsForItem(ManagedObjectStorage storage, Integer itemId) {
        return new FetchRequest.Builder<>(MediaAttachment.class, storage)
            .setPredicate("itemId = ?", "" + itemId)
            .build();
    }

    public static FetchRequest<MediaItemGap> getGapsForMenu(ManagedObjectStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(MediaItemGap.class, storage)
            .setPredicate("menuId = ?", "" + menuId)
            .build();
    }

    /**
     * Matches a gap by both its menu and the item it follows. For example, menuId 4 and
     * afterItemId 17 give the arguments "4" and "17", with at most one row returned.
     */
    public static FetchRequest<MediaItemGap> getGapForId(ManagedObjectStorage storage, int menuId, int afterItemId) {
        return new FetchRequest.Builder<>(MediaItemGap.class, storage)
            .setPredicate("menuId = ? AND afterItemId = ?", "" + menuId, "" + afterItemId)
            .setFetchLimit(1)
            .build();
    }

    public static class MediaItemLoader extends ManagedObjectLoader<MediaItem> {

        public MediaItemLoader(Context context, FetchRequest<MediaItem> request) {
            super(context, request);
        }

        @Override
        protected List<MediaItem> fetchData() {
            List<MediaItem> results = super.fetchData();
            // The nested queries use the app's current storage, not the storage of the request
            // this loader was given.
            CDICStorage storage = LibraryApp.getCurrent().getStorage();

            for (MediaItem item : results) {
                item.setAttachments(CollectionUtils.nullSafe(getAttachmentsForItem(storage, item.getObjectId()).fetch()));
                // An item is flagged as having a gap after it when the first gap found for its
                // menu, with afterItemId equal to the item's own objectId, is non-null.
                item.setGapAfterItem(CollectionUtils.first(getGapForId(storage, item.getMenuId(), item.getObjectId()).fetch()) != null);
            }

            return results;
        }
    }
}
