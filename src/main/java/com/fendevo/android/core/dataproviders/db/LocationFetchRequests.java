/*
 * Static builders of fetch requests for Location and LocationDefinition, mirroring the contact
 * builders. The menu listing and the search skip rows that have a deletedDate, but the id lookups
 * and the last-modified query do not. Search matches on displayName.
 */
package com.fendevo.android.core.dataproviders.db;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

import java.util.Set;

public class LocationFetchRequests {
	/**
	 *  Prevent objects from instantiating this class.
	 */
	private LocationFetchRequests() {
	}

    /**
     * Returns all definitions with no predicate, ordered on weight.
     */
    public static FetchRequest<LocationDefinition> getLocationDefinitions(CDICStorage store) {
        return new FetchRequest.Builder<>(LocationDefinition.class, store)
                .addSortDescriptor(new SortDescriptor("weight", 0))
                .build();
    }

	/**
	 * String.valueOf binds a null objectId as the text "null".
	 */
	public static FetchRequest<Location> getLocation(Integer objectId, CDICStorage store) {
        return new FetchRequest.Builder<>(Location.class, store)
                .setPredicate("objectId = ?", String.valueOf(objectId))
                .setFetchLimit(1)
                .build();
	}

    public static FetchRequest<Location> getLocationsForMenu(Integer id, CDICStorage store) {
		return new FetchRequest.Builder<>(Location.class, store)
                .setPredicate("menuId = ? AND deletedDate is null", String.valueOf(id))
                .build();
	}

    /**
     * Substring match: "park" becomes %park%, which matches a displayName such as "city parking";
     * wildcards in the query are not escaped.
     */
    public static FetchRequest<Location> searchLocationsInMenu(Integer menuId, String query, CDICStorage store) {
        return new FetchRequest.Builder<>(Location.class, store)
                .setPredicate("menuId = ? AND deletedDate is null AND displayName LIKE ?",
                        String.valueOf(menuId), "%"+query+"%")
                .build();
    }

	/**
	 * Deleted locations are still candidates here; the sort is on modifiedDate with flag 1, and
	 * one row is kept.
	 */
	public static FetchRequest<Location> getLastModifiedLocationForMenu(Integer menuId, CDICStorage store) {
        return new FetchRequest.Builder<>(Location.class, store)
                .setPredicate("menuId = ?", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("modifiedDate", 1))
                .setFetchLimit(1)
                .build();
	}

	/**
	 * Ids go straight into the predicate text, so {6, 11} gives objectId IN (6,11); an empty set
	 * gives objectId IN ().
	 */
	public static FetchRequest<Location> getLocationsForIds(Set<Integer> items, CDICStorage store) {
		String idsList = TextUtils.join(",", items);
        return new FetchRequest.Builder<>(Location.class, store)
                .setPredicate("objectId IN (" + idsList + ")")
                .build();
	}
}
