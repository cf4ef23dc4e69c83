/*
 * Static builders of Event fetch requests. The listings and the id lookup exclude rows whose
 * status is -1. The last-modified query keeps those rows and sets no fetch limit, so it returns
 * every event of the menu in modifiedDate order.
 */
package com.fendevo.android.core.dataproviders.db;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Event;

import java.util.Set;

public class EventFetchRequests {
	/**
	 *  Prevent objects from instantiating this class.
	 */
	private EventFetchRequests() {
	}

	/**
	 * Here the storage comes first in the parameter list, the reverse of the other builders in
	 * this class.
	 */
	public static FetchRequest<Event> getItemsForMenu(CDICStorage storage, Integer id) {
		return new FetchRequest.Builder<Event>(Event.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(id))
                .addSortDescriptor(new SortDescriptor("date", 0))
                .build();
	}

	/**
	 * No fetch limit is set, so every row with this id that is not excluded is returned.
	 */
	public static FetchRequest<Event> getItemForId(Integer id, CDICStorage storage) {
		return new FetchRequest.Builder<Event>(Event.class, storage)
                .setPredicate("objectId = ? AND status != -1", String.valueOf(id))
                .build();
	}

	public static FetchRequest<Event> getLastModifiedItemForMenu(Integer id, CDICStorage storage) {
		return new FetchRequest.Builder<Event>(Event.class, storage)
                .setPredicate("menuId = ?", String.valueOf(id))
                .addSortDescriptor(new SortDescriptor("modifiedDate", 1))
                .build();
	}

	/**
	 * Uses the same filter as getItemsForMenu, but sorts on date with flag 1 instead of 0 and cuts
	 * the result to one row.
	 */
	public static FetchRequest<Event> getSingleItemMenu(Integer id, CDICStorage storage) {
        return new FetchRequest.Builder<Event>(Event.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(id))
                .addSortDescriptor(new SortDescriptor("date", 1))
                .setFetchLimit(1)
                .build();

	}

	/**
	 * Ids are joined into the predicate, so {2, 5} gives objectId IN (2,5); status is not filtered
	 * here.
	 */
	public static FetchRequest<Event> getItemsForIds(Set<Integer> items, CDICStorage store) {
		String idsList = TextUtils.join(",", items);
        return new FetchRequest.Builder<>(Event.class, store)
                .setPredicate("objectId IN (" + idsList + ")")
                .build();
	}
}
