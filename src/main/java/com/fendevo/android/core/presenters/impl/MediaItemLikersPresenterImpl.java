/*
 * Presents the list of users who liked one media item, as strings, by asking the stream provider
 * to load likers and listening for the matching update. The provider is registered for updates in
 * the constructor, and each likers update replaces the whole content and shows it.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.presenters.MediaItemLikersPresenter;
import com.fendevo.android.core.ui.screens.MediaItemLikersScreen;

public class MediaItemLikersPresenterImpl extends BaseListContentPresenter<String, MediaItemLikersScreen>
		implements MediaItemLikersPresenter {

	MediaStreamProvider mStreamProvider;
	MediaItem mItem;


	public MediaItemLikersPresenterImpl(MediaStreamProvider streamProvider, MediaItem item) {
		mItem = item;
		mStreamProvider = streamProvider;
		registerProviderForUpdates(mStreamProvider);
	}

	@Override
	protected void updateContent(boolean userInitiated) {
		// The base refresh runs only for loads that are not user-initiated. reloadContent passes
		// hasContent(), so a reload when content is already present skips it and only re-requests
		// the likers.
		if (userInitiated == false){
			super.updateContent(userInitiated);
		}

		mStreamProvider.loadLikersForItem(mItem);
	}

	@Override
	protected void reloadContent() {
		updateContent(hasContent());
	}

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs args) {
		// Updates from other providers and other update types are ignored.
		if (provider instanceof MediaStreamProvider && args instanceof MediaStreamProvider.MediaItemLikersUpdatedArgs) {
			MediaStreamProvider.MediaItemLikersUpdatedArgs update = (MediaStreamProvider.MediaItemLikersUpdatedArgs) args;
			setContent(CollectionUtils.nullSafe(update.getLikers()));
			showContent();
		}
	}

	@Override
	public MediaItem getItem() {
		return mItem;
	}
}
