/*
 * Shows the detail of one media item, identified by menu and item id and loaded through the media
 * stream provider. load requests the item and shows a loading state. onUpdate accepts only updates
 * from that provider whose object id equals the item id, and puts that object on screen. Liking
 * logs an analytics event and sends the like to the provider.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.Reflector;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.presenters.MediaItemDetailPresenter;
import com.fendevo.android.core.ui.screens.MediaItemDetailScreen;

public class MediaItemSearchDetailPresenter extends BaseContentPresenter<MediaItem, MediaItemDetailScreen> implements MediaItemDetailPresenter {

	private final int mItemId, mMenuId;
	private final MediaStreamProvider mProvider;

	public MediaItemSearchDetailPresenter(MediaStreamProvider mediaStreamProvider, Integer menuId, Integer itemId) {
        mProvider = mediaStreamProvider;
        // menuId and itemId are unboxed into int fields, so both must be non-null or the
        // constructor throws NullPointerException.
        mMenuId = menuId;
        mItemId = itemId;
		registerProviderForUpdates(mProvider);
	}

	@Override
	public void load(boolean allowUserFeedback) {
		getProvider().loadItem(mMenuId, mItemId);
		showLoading(allowUserFeedback);
	}

	public MediaStreamProvider getProvider() {
		return mProvider;
	}

	@Override
	public void onLikeItem(MediaItem item) {

		final AnalyticsController analyticsController = AnalyticsController.getInstance();


		// The label is "unlike" when getDidLike() is TRUE, and "like" when it is FALSE or null,
		// read from the item's state before the like is sent.
		analyticsController.trackEvent("Mediastream", "did vote", String.format("%d", item.getObjectId()), Boolean.TRUE.equals(item.getDidLike()) ? "unlike" : "like");

		mProvider.likeItem(item);
		// The item is set as content right away, without waiting for the provider's update.
		setContent(item);
	}

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs args) {
		if (provider != mProvider) {
			return;
		}

		ObjectUpdatedArgs<MediaItem> objectUpdatedArgs = Reflector.as(args, ObjectUpdatedArgs.class);
		if (objectUpdatedArgs != null && mItemId == objectUpdatedArgs.get().getObjectId()) {
			setContent(objectUpdatedArgs.get());
			showContent();
		}

	}
}
