/*
 * Provider contract for Link objects, shaped like the item provider but declared on its own: load
 * calls return a String, and lookups by menu or object id go through a Callback.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Link;

import java.util.List;

public interface LinkProvider extends DataProvider {
	String loadLinksForMenu(Integer menuId);
	String loadLink(Integer objectId, Integer menuId);
    void getLinksForMenu(Integer menuId, Callback<List<Link>> callback);
	void getLink(Integer objectId, Callback<Link> callback);
	void getSingleItemMenu(Integer menuId, Callback<Link> callback);
}
