/*
 * Link provider that either asks the API service to refresh links for a menu or reads cached links
 * from storage asynchronously. start() registers one receiver for the link list and link detail
 * job callback actions, so their failures are reported through onUpdateError, and stop()
 * unregisters it. The load methods only act once the provider is started and otherwise return
 * null. The get methods run fetch requests built by LinkFetchRequests and deliver results to the
 * caller's callback.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.model.Link;

import java.util.List;

public class LinkProviderImpl extends BaseProvider implements LinkProvider {

	/**
	 * Only onError is overridden here, so each job failure broadcast under a registered action
	 * becomes an update error attributed to this provider.
	 */
	CallbackReceiver mLinkJobCallback = new ErrorCallbackReceiver() {
		@Override
		public void onError(Intent intent, IncrowdException error) {
			onUpdateError(LinkProviderImpl.this, error);
		}
	};


	@Override
	public void start(Context c) {
		super.start(c);

		IntentFilter itemFetchFilter = new IntentFilter();
		itemFetchFilter.addAction("api.LinkGetJob.LINK_GET_JOB_CALLBACK");
		itemFetchFilter.addAction("api.LinkDetailsGetJob.JOB_CALLBACK");
		mLinkJobCallback.register(c, itemFetchFilter);
	}

	@Override
	public void stop() {
		// Unregisters through getContext() before handing over to super.stop().
		mLinkJobCallback.unregister(getContext());
		
		super.stop();
	}

	@Override
   public String loadLinksForMenu(Integer menuId) {
	   if( isStarted() ) {
			return APIServiceHelper.getLinksForMenu(getContext(), menuId);
	   }
	   return null;
   }

	@Override
   public String loadLink(Integer menuId, Integer linkId) {
		if( isStarted()) {
			// generate the intent
			Intent i = new Intent(getContext(), APIService.class);
			i.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
			i.putExtra("incrowd.defines.EXTRA_ITEM_ID", linkId);
			// This callback action is one of the two added to the filter in start(), so failures
			// of this detail job reach mLinkJobCallback.
			i.putExtra("api.servicejob.EXTRA_CALLBACK", "api.LinkDetailsGetJob.JOB_CALLBACK");

			// and fire the intent
			return APIServiceHelper.fireIntent(getContext(), i, APIService.JobType.GetLinkDetails);

		} else {
			return null;
		}
   }

	@Override
	public void getLinksForMenu(Integer menuId, Callback<List<Link>> callback) {
		this.startAsyncFetch(LinkFetchRequests.getLinksForMenu(getStorage(), menuId), callback);
	}

	@Override
	public void getLink(Integer id, Callback<Link> callback) {
		getLink(LinkFetchRequests.getLinkForId(id, getStorage()), callback);
	}

	@Override
	public void getSingleItemMenu(Integer menuId, Callback<Link> callback){
		getLink(LinkFetchRequests.getSingleItemMenu(menuId, getStorage()), callback);
	}

	/**
	 * Shared by getLink and getSingleItemMenu. It wraps the list callback so the caller gets only
	 * the first element of the fetched list, and errors pass through unchanged.
	 */
	protected void getLink(FetchRequest<Link> fetchRequest, final Callback<Link> callback){
		this.startAsyncFetch(fetchRequest, new Callback<List<Link>>() {
			@Override
			public void onSuccess(List<Link> value) {
				callback.onSuccess(CollectionUtils.first(value));
			}

			@Override
			public void onError(IncrowdException e) {
				callback.onError(e);
			}
		});
	}
}
