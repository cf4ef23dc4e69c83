/*
 * Builds FetchRequests for messages. Most of them drop rows whose status is -1.
 * getLastModifiedItemForMenu alone keeps such rows, orders by modifiedDate and has no row limit.
 * getItemsForIds filters by a list of ids written straight into the predicate.
 */
package com.fendevo.android.core.dataproviders.db;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Message;

import java.util.Set;

public class MessageFetchRequests {
    private MessageFetchRequests() { }

    public static FetchRequest<Message> getItemsForMenu(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(Message.class, storage)
            .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
            .addSortDescriptor(new SortDescriptor("publishDate", 1))
            .build();
    }

    public static FetchRequest<Message> getItemForId(Integer itemId, CDICStorage storage) {
            return new FetchRequest.Builder<>(Message.class, storage)
                    .setPredicate("objectId = ? AND status != -1", String.valueOf(itemId))
                    .build();
    }

    /**
     * getSingleItemMenu orders publishDate with flag 1, while this one uses flag 0 and takes one
     * row, so it picks from the opposite end of the same filtered set.
     */
    public static FetchRequest<Message> getOldestItemForMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("publishDate", 0))
                .setFetchLimit(1)
                .build();
    }

    /**
     * Includes messages of any status, so the first row can be one that the other queries hide.
     */
    public static FetchRequest<Message> getLastModifiedItemForMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("menuId = ?", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("modifiedDate", 1))
                .build();
    }

    public static FetchRequest<Message> getSingleItemMenu(Integer menuId, CDICStorage storage) {
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("publishDate", 1))
                .setFetchLimit(1)
                .build();
    }

    public static FetchRequest<Message> getItemsForIds(Set<Integer> ids, CDICStorage storage) {
        // For ids {3, 7} this gives "3,7" and the predicate "objectId IN (3,7)". The order follows
        // the set's iteration order, which does not change which rows match.
        String commaList = TextUtils.join(",", ids);

        // The ids are integers, so the joined list is put directly into the IN clause.
        return new FetchRequest.Builder<>(Message.class, storage)
                .setPredicate("objectId IN (" + commaList + ")")
                .build();
    }
}
