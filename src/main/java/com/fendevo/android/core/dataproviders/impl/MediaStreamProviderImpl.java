/*
 * Media stream provider that fires API jobs to load, page, like, sync likes for, list likers of,
 * post and delete media items, and reads cached items back from storage. start() registers two
 * receivers and stop() removes them. One covers the load, like and delete job callbacks. The other
 * covers the post job, whose failures are wrapped in a post-failure error code before being
 * reported. Paging goes through loadItemsForMenu with since and before items, which subclasses
 * override. Reads use MediaItemAsyncFetch, which adds attachments and a gap flag to each item
 * after the base fetch.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamProviderImpl extends BaseProvider implements MediaStreamProvider {

	CallbackReceiver mMediaStreamJobCallback = new ErrorCallbackReceiver() {
		@Override
		public void onError(Intent intent, IncrowdException error) {
			onUpdateError(MediaStreamProviderImpl.this, error);
		}
	};

	/**
	 * Kept separate from mMediaStreamJobCallback so a failed post can be told apart. The original
	 * error is kept as the cause of a new exception carrying APP_MEDIA_STREAM_POST_FAILED.
	 */
	CallbackReceiver mPostJobCallback = new ErrorCallbackReceiver() {
		@Override
		public void onError(Intent intent, IncrowdException error) {
			// 50: error code for a failed post
			IncrowdException exception = new IncrowdException(ErrorCodes.APP_MEDIA_STREAM_POST_FAILED, error);
			onUpdateError(MediaStreamProviderImpl.this, exception);
		}
	};

	
	@Override
	public void start(Context c) {
		super.start(c);

		// start the receiver and address it to the items get callback
		IntentFilter mediaStreamFilter = new IntentFilter();
		mediaStreamFilter.addAction("api.MediaStreamGetJob.JOB_CALLBACK");
		mediaStreamFilter.addAction("api.MediaStreamSyncLikesJob.JOB_CALLBACK");
		mediaStreamFilter.addAction("api.MediaItemDetailGetJob.JOB_CALLBACK");
		mediaStreamFilter.addAction("api.MediaItemDeleteJob.JOB_CALLBACK");
		mediaStreamFilter.addAction("api.MediaItemLikedJob.JOB_CALLBACK");
		mediaStreamFilter.addAction("api.MediaItemGetLikersJob.JOB_CALLBACK");
		mMediaStreamJobCallback.register(c, mediaStreamFilter);

		// listen to post callback too
		IntentFilter mediaStreamPostFilter = new IntentFilter("api.MediaStreamPostJob.JOB_CALLBACK");
		mPostJobCallback.register(c, mediaStreamPostFilter);
	}

	@Override
	public void stop() {
		mMediaStreamJobCallback.unregister(getContext());
		mPostJobCallback.unregister(getContext());
		
		super.stop();
	}

	@Override
	public String loadNewerItems(Integer menuId, MediaItem mediaItem) {
		// For newer items, the given item is the since bound and there is no before bound.
		return loadItemsForMenu(menuId, mediaItem, null);
	}

	@Override
	public String loadOlderItems(Integer menuId, MediaItem mediaItem) {
		// For older items, the given item is the before bound and there is no since bound.
		return loadItemsForMenu(menuId, null, mediaItem);		
	}

	/**
	 * Fills a gap: since is the older item and before the newer one, so only the items between
	 * them are requested.
	 */
	@Override
	public String loadGapBetweenItems(Integer menuId, MediaItem newerItem, MediaItem olderItem) {
		return loadItemsForMenu(menuId, olderItem, newerItem);		
	}
	
	/**
	 * Central load used by all three paging methods. It returns null without sending anything when
	 * the provider is not started, and subclasses override it to add parameters.
	 */
	protected String loadItemsForMenu(Integer menuId, MediaItem since, MediaItem before) {
		if( isStarted() ) {
     		return APIServiceHelper.loadMediaItems(getContext(), menuId, since, before);
		}
		return null;
	}

	@Override
	public String loadItem(Integer menuId, Integer itemId) {
		if( isStarted()) {
			// generate the intent
			Intent i = new Intent(getContext(), APIService.class);
			i.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId)
			 .putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId)
			 .putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaItemDetailGetJob.JOB_CALLBACK");

			// and fire the intent
			return APIServiceHelper.fireIntent(getContext(), i, APIService.JobType.GetMediaItemDetail);

		} else {
			return null;
		}
	}
	
	@Override
	public String likeItem(MediaItem item) {
		if( isStarted() ) {
			// The item is toggled and saved to storage before the toggle request is sent, so a
			// storage read right after this call already sees the new like state.
			item.toggleLikeLocally();
			getStorage().save(item);

	   	return APIServiceHelper.toggleLikeMediaItem(getContext(), item);
		}
		return null;
	}

	@Override
	public String syncLikesForItems(List<MediaItem> items) {
		// Returns null without a request when the provider is not started or items is null or
		// empty. The non-empty check is what lets first(items) below be dereferenced.
		if( isStarted() && items != null && !items.isEmpty() ) {
			// take the menu id from the first item (they should all be for the same menu)
			Integer menuId = CollectionUtils.first(items).getMenuId();

			// Collects each item's object id in list order. For example, items with ids 7 and 9
			// give [7, 9], which are sent with the first item's menu id.
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for(MediaItem item : items) {
				ids.add(item.getObjectId());
			}

			return APIServiceHelper.syncLikesMediaStream(getContext(), menuId, ids);
		}
		return null;
	}

	@Override
	public String loadLikersForItem(MediaItem item) {
		if( isStarted() ) {
			return APIServiceHelper.getLikersForMediaItem(getContext(), item);
		}
		return null;
	}
	
	@Override
	public String postItem(Integer menuId, String content, Uri image) {
		if( isStarted() ) {
			return APIServiceHelper.postToMediaStream(getContext(), menuId, content, image);
		}
		return null;
	}

	@Override
	public String deleteItem(MediaItem item) {
		if( isStarted() ) {
			return APIServiceHelper.deleteMediaItem(getContext(), item);
		}
		return null;
	}

	@Override
	public void getItemsForMenu(Integer menuId, Callback<List<MediaItem>> callback) {
		this.startAsyncFetchTask(new MediaItemAsyncFetch(MediaStreamFetchRequests.getItemsForMenu(getStorage(), menuId), callback, getStorage()));
	}

	/**
	 * Extends the plain fetch so each returned item also carries its attachments and a gap marker.
	 * These extra reads run inside doInBackground, straight after the base fetch.
	 */
	protected static class MediaItemAsyncFetch extends AsyncFetch<MediaItem>
	{
		private final CDICStorage mStorage;

		public MediaItemAsyncFetch(@NonNull FetchRequest<MediaItem> request, @NonNull Callback<List<MediaItem>> callback, CDICStorage storage)
		{
			super(request, callback);
			mStorage = storage;
		}

		@Override
		protected List<MediaItem> doInBackground(Void... params)
		{
			List<MediaItem> items = super.doInBackground(params);

			// also fetch the attachments and gap-definitions for each item
			if (items != null)
			{
				for (MediaItem item : items)
				{
					item.setAttachments(CollectionUtils.nullSafe(MediaStreamFetchRequests.getAttachmentsForItem(mStorage, item.getObjectId()).fetch()));
					// The gap flag is true when the gap request for this item's menu and object id
					// yields a non-null first element. For N items, this loop makes 2N extra
					// fetches.
					item.setGapAfterItem(CollectionUtils.first(MediaStreamFetchRequests.getGapForId(mStorage, item.getMenuId(), item.getObjectId()).fetch()) != null);
				}
			}

			return items;
		}
	}

}
