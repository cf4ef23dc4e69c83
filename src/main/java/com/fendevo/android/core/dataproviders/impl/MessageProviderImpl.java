/*
 * Message provider built on the generic item provider. It supplies message fetch requests for menu
 * lists, single items and single-item menus, the type string "message", and a way to page further
 * back from the oldest cached message.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Message;

import java.util.List;

public class MessageProviderImpl extends ItemProviderImpl<Message> implements MessageProvider {

	@Override
	public void getItemsForMenu(Integer menuId, Callback<List<Message>> callback) {
		getItems(MessageFetchRequests.getItemsForMenu(getStorage(), menuId), callback);
	}

	@Override
	public void getItem(Integer id, final Callback<Message> callback) {
		getItem(MessageFetchRequests.getItemForId(id, getStorage()), callback);
	}

	@Override
	public void getSingleItemMenu(Integer menuId, final Callback<Message> callback) {
		getItem(MessageFetchRequests.getSingleItemMenu(menuId, getStorage()), callback);
	}

	protected void getBeforeItemInternal(Integer menuId, Callback<Message> callback) {
		getItem(MessageFetchRequests.getOldestItemForMenu(menuId, getStorage()), callback);
	}

	@Override
	public String loadMoreItemsForMenu(final Integer menuId) {
		if( isStarted() ) {
			// Loads asynchronously and always returns null. The oldest stored message for the menu
			// is fetched first, and a request using its object id is sent only if one exists.
			// Nothing is requested when no message is cached, and fetch errors are ignored.
			getBeforeItemInternal(menuId, new Callback<Message>() {
				@Override
				public void onSuccess(Message value) {
					if( value != null ) {
						// load more since we have one
						APIServiceHelper.getItemsForMenu(getContext(), menuId, getItemType(), value.getObjectId());
					}
				}

				@Override
				public void onError(IncrowdException e) {
					// don't care if we got an error
				}
			});
		}
		return null;
	}

	@Override
	protected String getItemType() {
		return "message";
	}
}
