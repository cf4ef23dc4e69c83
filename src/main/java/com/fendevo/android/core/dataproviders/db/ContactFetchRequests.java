/*
 * Static builders of fetch requests for Contact and ContactDefinition against a CDICStorage. Each
 * one sets a predicate, an optional sort field and an optional fetch limit; the caller runs the
 * request, for example through AsyncFetch. Menu listings and searches skip rows that have a
 * deletedDate, but the lookups by id and the last-modified query do not.
 */
package com.fendevo.android.core.dataproviders.db;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

import java.util.Set;

public class ContactFetchRequests {
	/**
	 *  Prevent objects from instantiating this class.
	 */
	private ContactFetchRequests() {
	}

    /**
     * There is no predicate, so every definition is returned, ordered on weight.
     */
    public static FetchRequest<ContactDefinition> getContactDefinitions(CDICStorage store) {
        return new FetchRequest.Builder<>(ContactDefinition.class, store)
                .addSortDescriptor(new SortDescriptor("weight", 0))
                .build();
    }

	/**
	 * The limit of one yields either a single contact or an empty result.
	 */
	public static FetchRequest<Contact> getContact(Integer objectId, CDICStorage store) {
        return new FetchRequest.Builder<>(Contact.class, store)
                .setPredicate("objectId = ?", String.valueOf(objectId))
                .setFetchLimit(1)
                .build();
	}

    public static FetchRequest<Contact> getContactsForMenu(Integer id, CDICStorage store) {
		return new FetchRequest.Builder<>(Contact.class, store)
                .setPredicate("menuId = ? AND deletedDate is null", String.valueOf(id))
                .build();
	}

    /**
     * The query is wrapped as %query%, so "ann" matches the alias "Joanne". A % or _ inside the
     * query keeps its LIKE meaning, and a null query becomes %null%.
     */
    public static FetchRequest<Contact> searchContactsInMenu(Integer menuId, String query, CDICStorage store) {
        return new FetchRequest.Builder<>(Contact.class, store)
                .setPredicate("menuId = ? AND deletedDate is null AND alias LIKE ?",
                        String.valueOf(menuId), "%"+query+"%")
                .build();
    }

	/**
	 * Sorted on modifiedDate with flag 1 and limited to one row; deleted contacts are not excluded
	 * here.
	 */
	public static FetchRequest<Contact> getLastModifiedContactForMenu(Integer menuId, CDICStorage store) {
        return new FetchRequest.Builder<>(Contact.class, store)
                .setPredicate("menuId = ?", String.valueOf(menuId))
                .addSortDescriptor(new SortDescriptor("modifiedDate", 1))
                .setFetchLimit(1)
                .build();
	}

	/**
	 * Ids are joined into the predicate text instead of being bound, so {4, 9} yields, for
	 * example, objectId IN (4,9); an empty set yields objectId IN ().
	 */
	public static FetchRequest<Contact> getContactsForIds(Set<Integer> items, CDICStorage store) {
		String idsList = TextUtils.join(",", items);
        return new FetchRequest.Builder<>(Contact.class, store)
                .setPredicate("objectId IN (" + idsList + ")")
                .build();
	}
}
