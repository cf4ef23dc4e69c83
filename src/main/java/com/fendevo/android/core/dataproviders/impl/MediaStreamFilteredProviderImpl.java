/*
 * Variant of the media stream provider that loads items restricted by a text filter set beforehand
 * with setFilter. Its extra receiver listens for the filtered job's callback. It copies the result
 * items, filter and paging ids from the broadcast into a FilteredArgs and passes them to
 * onUpdateSuccess. Nothing is read from storage: getItemsForMenu answers with an empty list, so
 * results arrive only through those update notifications.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.model.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaStreamFilteredProviderImpl extends MediaStreamProviderImpl implements MediaStreamFilteredProvider {

	/**
	 * Read on each load. It is null until setFilter is called and is passed to the helper as is.
	 */
	String mFilter = null;

	@Override
	public void setFilter(String filter) {
		mFilter = filter;
	}

	CallbackReceiver mMediaStreamFilteredJobCallback = new CallbackReceiver() {
		@Override
		public void onSuccess(Intent intent) {
			FilteredArgs args = new FilteredArgs();

			Serializable results = intent.getSerializableExtra("RESULT_ITEMS");
			// The extra is used only when it is a List; otherwise args keeps its empty list. The
			// elements are treated as MediaItem through an unchecked cast.
			if( results instanceof List<?> ) {
				args.items = CollectionUtils.nullSafe( (List<MediaItem>) results );
			}

			args.filter = intent.getStringExtra("EXTRA_FILTER");
			// getIntExtra returns -1 when the extra is absent, which matches the FilteredArgs
			// default.
			args.beforeId = intent.getIntExtra("EXTRA_BEFORE_ID", -1);
			args.sinceId = intent.getIntExtra("EXTRA_SINCE_ID", -1);

			onUpdateSuccess(MediaStreamFilteredProviderImpl.this, args);
		}

		@Override
		public void onError(Intent intent, IncrowdException error) {
			onUpdateError(MediaStreamFilteredProviderImpl.this, error);
		}
	};


	@Override
	public void start(Context c) {
		super.start(c);
		
		IntentFilter mediaStreamFilteredFilter = new IntentFilter("api.MediaStreamGetFilteredJob.JOB_CALLBACK");
		mMediaStreamFilteredJobCallback.register(c, mediaStreamFilteredFilter);
	}

	@Override
	public void stop() {
		mMediaStreamFilteredJobCallback.unregister(getContext());
		
		super.stop();
	}
	

	@Override
	protected String loadItemsForMenu(Integer menuId, MediaItem since, MediaItem before) {
		if( isStarted() ) {
     		// Overrides the parent's unfiltered load, so the inherited loadNewerItems,
     		// loadOlderItems and loadGapBetweenItems all send mFilter along.
     		return APIServiceHelper.loadMediaItems(getContext(), menuId, mFilter, since, before);
		}
		return null;
	}

	@Override
	public String likeItem(MediaItem item) {
		if( isStarted() ) {
			// Here the like state is toggled only on the in-memory item before the request is
			// sent.
			item.toggleLikeLocally();

	   	return APIServiceHelper.toggleLikeMediaItem(getContext(), item);
		}
		return null;
	}

	@Override
	public void getItemsForMenu(Integer menuId, Callback<List<MediaItem>> callback) {
		// report an empty list to the callback immediately
		callback.onSuccess(new ArrayList<MediaItem>());
	}

	static class FilteredArgs implements MediaStreamFilteredGetArgs {

		String filter = "";
		List<MediaItem> items = new ArrayList<MediaItem>();
		Integer beforeId = -1;
		Integer sinceId = -1;

		@Override
		public String getFilter() {
			return this.filter;
		}

		@Override
		public List<MediaItem> getItems() {
			return this.items;
		}

		@Override
		public Integer getBeforeId() {
			return this.beforeId;
		}

		@Override
		public Integer getSinceId() {
			return this.sinceId;
		}

	}
}
