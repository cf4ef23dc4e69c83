/*
 * Item provider for Message objects that adds one call for loading more items of a menu.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Message;

public interface MessageProvider extends ItemProvider<Message> {
	String loadMoreItemsForMenu(Integer id);
}
