/*
 * Location provider that requests location lists, per-object details and detail definitions from
 * the API service, and reads cached locations and definitions back from storage. start() registers
 * a single receiver for the three matching job callback actions, which turns failures into update
 * errors for this provider, and stop() unregisters it. Each load method fires its request only
 * when the provider has been started and returns null otherwise. The get methods run asynchronous
 * fetches that report through the supplied callback.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.db.LocationFetchRequests;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

import java.util.List;

public class LocationProviderImpl extends BaseProvider implements LocationProvider {
	CallbackReceiver mLocationJobCallback = new ErrorCallbackReceiver() {
		@Override
		public void onError(Intent intent, IncrowdException error) {
			onUpdateError(LocationProviderImpl.this, error);
		}
	};

	@Override
	public void start(Context c) {
		super.start(c);

		// start the receiver for the locations
		IntentFilter locStoreFilter = new IntentFilter();

		// listen to the locations get, details and detail definitions callbacks
		locStoreFilter.addAction("api.LocationGetJob.JOB_CALLBACK");
		locStoreFilter.addAction("api.LocationDetailsGetJob.JOB_CALLBACK");
		locStoreFilter.addAction("api.GetLocationDetailDefinitionsJob.JOB_CALLBACK");

		mLocationJobCallback.register(c, locStoreFilter);
	}

	@Override
	public void stop() {
		mLocationJobCallback.unregister(getContext());
		
		super.stop();
	}
	
	@Override
	public String loadForMenu(Integer menuId) {
		if( isStarted() ) {
   		return APIServiceHelper.updateLocationsForMenu(getContext(), menuId);
		}
		return null;
	}

	@Override
	public String loadExtrasObject(Integer menuId, Integer objectId) {
		// Asks for the extra details of one location object; menuId and objectId are passed to the
		// helper unchanged.
		if( isStarted() ) {
   		return APIServiceHelper.updateLocationDetails(getContext(), menuId, objectId);   		
		}
		return null;
	}

	@Override
	public String loadExtrasDefinitions() {
		if( isStarted() ) {
   		return APIServiceHelper.updateLocationsDetailDefinitions(getContext());   		
		}
		return null;
	}

	@Override
	public void get(Integer id, final Callback<Location> callback) {
		// The fetch yields a list, and the caller's callback receives only its first element.
		// Errors from the fetch are forwarded unchanged.
		this.startAsyncFetch(LocationFetchRequests.getLocation(id, this.getStorage()), new Callback<List<Location>>() {
			@Override
			public void onSuccess(List<Location> value) {
				callback.onSuccess(CollectionUtils.first(value));
			}

			@Override
			public void onError(IncrowdException e) {
				callback.onError(e);
			}
		});
	}

	@Override
	public void getForMenu(Integer menuId, Callback<List<Location>> callback) {
		this.startAsyncFetch(LocationFetchRequests.getLocationsForMenu(menuId, this.getStorage()), callback);
	}

	@Override
	public void searchInMenu(Integer menuId, String name, Callback<List<Location>> callback) {
		// The name is handed to the search request as given; how it matches is decided by
		// LocationFetchRequests.
		this.startAsyncFetch(LocationFetchRequests.searchLocationsInMenu(menuId, name, this.getStorage()), callback);
	}

	@Override
	public void getExtrasDefinitions(Callback<List<LocationDefinition>> callback) {
		// Unlike the other reads, this request takes no menu id.
		this.startAsyncFetch(LocationFetchRequests.getLocationDefinitions(this.getStorage()), callback);
	}

}
