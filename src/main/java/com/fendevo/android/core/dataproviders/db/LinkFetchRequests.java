/*
 * Static builders of Link fetch requests. The menu listing and the single-item query share a
 * predicate that drops rows with status -1 and sort on weight, then title; the single-item form
 * adds a limit of one. The last-modified query and the ids query apply no status filter.
 */
package com.fendevo.android.core.dataproviders.db;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Link;

import java.util.Set;

public class LinkFetchRequests {
	/**
	 *  Prevent objects from instantiating this class.
	 */
	private LinkFetchRequests() {
	}

	/**
	 * Rows with status -1 are excluded, so such a link looks absent; no fetch limit is set.
	 */
	public static FetchRequest<Link> getLinkForId(Integer id, CDICStorage storage) {
        return new FetchRequest.Builder<Link>(Link.class, storage)
                .setPredicate("objectId = ? AND status != -1", String.valueOf(id))
                .build();
	}

	/**
	 * Title only orders links whose weights are equal; in this signature the storage comes first.
	 */
	public static FetchRequest<Link> getLinksForMenu(CDICStorage storage, Integer id) {
		return new FetchRequest.Builder<Link>(Link.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(id))
                .addSortDescriptor(new SortDescriptor("weight", 0))
                .addSortDescriptor(new SortDescriptor("title", 0))
                .build();
	}

	/**
	 * Includes rows with status -1, sorts on modifiedDate with flag 1 and keeps one row.
	 */
	public static FetchRequest<Link> getLastModifiedLinkForMenu(CDICStorage storage, Integer id) {
        return new FetchRequest.Builder<Link>(Link.class, storage)
                .setPredicate("menuId = ?", String.valueOf(id))
                .addSortDescriptor(new SortDescriptor("modifiedDate", 1))
                .setFetchLimit(1)
                .build();
	}

	/**
	 * Yields the first link in the order that getLinksForMenu would list it, because the predicate
	 * and sort are the same.
	 */
	public static FetchRequest<Link> getSingleItemMenu(Integer id, CDICStorage storage) {
        return new FetchRequest.Builder<Link>(Link.class, storage)
                .setPredicate("menuId = ? AND status != -1", String.valueOf(id))
                .addSortDescriptor(new SortDescriptor("weight", 0))
                .addSortDescriptor(new SortDescriptor("title", 0))
                .setFetchLimit(1)
                .build();

	}

	/**
	 * The id list text is built with TextUtils.join, so {1, 8} gives objectId IN (1,8).
	 */
	public static FetchRequest<Link> getLinksForIds(Set<Integer> items, CDICStorage store) {
		String idsList = TextUtils.join(",", items);
        return new FetchRequest.Builder<>(Link.class, store)
                .setPredicate("objectId IN (" + idsList + ")")
                .build();
	}
}
