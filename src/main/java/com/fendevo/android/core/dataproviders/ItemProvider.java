/*
 * Generic contract for menu-bound item providers such as events and messages. The load, sync,
 * social-count and mark calls return a String, while the get calls hand items back through a
 * Callback typed by ItemType.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Item;

import java.util.List;

public interface ItemProvider<ItemType extends Item> extends DataProvider {
	String loadNewItemsForMenu(Integer id);
	String syncItemFlagsForMenu(Integer id);
	String loadItem(Integer itemId, Integer menuId);
	String updateItemSocialCount(Integer itemId, Integer menuId);
    String markItemAsOpened(Integer itemId, Integer menuId);
    String markItemAsRead(Integer itemId, Integer menuId, boolean isRead);

	void getItemsForMenu(Integer id, Callback<List<ItemType>> callback);
	void getSingleItemMenu(Integer menuId, Callback<ItemType> callback);
	void getItem(Integer itemId, Callback<ItemType> callback);
}
