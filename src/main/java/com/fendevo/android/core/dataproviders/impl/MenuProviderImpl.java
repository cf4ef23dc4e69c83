/*
 * Menu provider that asks the API service to refresh all menus and reads menus from storage in
 * several shapes. It can return all menus, children of a parent, one menu by numeric or string id,
 * or the breadcrumb chain up to a menu. Every read goes through getMenus, which runs a
 * MenuAsyncFetch that also loads each menu's graphics and, when resolveSymlinks is set, resolves
 * symlinked menus; every caller here passes true. One receiver, registered in start() and removed
 * in stop(), reports menu job failures as update errors.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.AsyncFetch;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MenuGraphicFetchRequests;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class MenuProviderImpl extends BaseProvider implements MenuProvider {
	/** Listens for menu-based requests */
	CallbackReceiver mMenuJobsCallback = new ErrorCallbackReceiver() {
		@Override
		public void onError(Intent intent, IncrowdException error) {
			onUpdateError(MenuProviderImpl.this, error);
		}
	};

	@Override
	public void start(Context c) {
		super.start(c);

		// listen for menu updates
		IntentFilter menuJobFilter = new IntentFilter("api.MenusGetJob.JOB_CALLBACK");
		mMenuJobsCallback.register(c, menuJobFilter);
	}

	@Override
	public void stop() {
		// make sure to un-register the menu receiver
		mMenuJobsCallback.unregister(getContext());

		super.stop();
	}

	@Override
	public String loadMenus() {
		if( isStarted() ) {
			// fire off the call for the menu
			return APIServiceHelper.retrieveMenus(getContext());
		}
		return null;
	}

	@Override
	public void getAllMenus(final Callback<List<Menu>> callback) {
		getMenus(callback, MenuFetchRequests.getAllMenus(getStorage()), true);
	}

	@Override
	public void getRootMenus(final Callback<List<Menu>> callback) {
		// Same request as getSubMenus, but with a null parent id.
		getMenus(callback, MenuFetchRequests.getSubMenus(getStorage(), null), true);
	}

	@Override
	public void getSubMenus(Integer parentId, final Callback<List<Menu>> callback) {
		getMenus(callback, MenuFetchRequests.getSubMenus(getStorage(), parentId), true);
	}

	@Override
	public void getMenu(Integer id, final Callback<Menu> callback) {
		getMenu(callback, MenuFetchRequests.getMenuForId(getStorage(), id));
	}

	@Override
	public void getMenu(String identifier, final Callback<Menu> callback) {
		getMenu(callback, MenuFetchRequests.getMenuForStringIdentifier(getStorage(), identifier));
	}

	/**
	 * Single-menu reads reuse the list fetch and hand back only the first element; errors pass
	 * straight through.
	 */
	protected void getMenu(final Callback<Menu> callback, FetchRequest<Menu> fetchRequest) {
		getMenus(new Callback<List<Menu>>() {
			@Override
			public void onSuccess(List<Menu> value) {
				callback.onSuccess(CollectionUtils.first(value));
			}

			@Override
			public void onError(IncrowdException e) {
				callback.onError(e);
			}
		}, fetchRequest, true);
	}

	@Override
	public void getParentMenuStructure(final int menuId, final Callback<List<Menu>> callback) {
		// Loads every menu once and walks the parent chain in memory, instead of issuing one fetch
		// per level.
		getAllMenus(new Callback<List<Menu>>() {
			@Override
			public void onSuccess(List<Menu> value) {
				List<Menu> breadcrumbs = new ArrayList<Menu>();

				// Walk up the parents to build all the menus along the path to the menu with id [menuId]
				Integer parentId = menuId;
				// Trace: with menus 3 (parent 1) and 1 (no parent), menuId 3 is inserted first,
				// then 1 is inserted before it, giving [1, 3]. The null parent of 1 ends the loop.
				// An id that is not found also ends the walk, so an unknown menuId yields an empty
				// list.
				while(parentId != null) {
					// Look the menu up in the list of all menus
					Menu m = Menu.objectWithId(value, parentId);
					if( m != null ) {
						// Inserting at index 0 keeps the list ordered from the topmost ancestor
						// down to the requested menu.
						breadcrumbs.add(0, m);
						parentId = m.getParentObjectId();
					} else {
						parentId = null;
					}
				}

				// and deliver the goods :)
				callback.onSuccess(breadcrumbs);
			}

			@Override
			public void onError(IncrowdException e) {
				callback.onError(e);
			}
		});
	}

	protected void getMenus(final Callback<List<Menu>> callback,
	                        FetchRequest<Menu> fetchRequest,
	                        boolean resolveSymlinks) {
		this.startAsyncFetchTask(new MenuAsyncFetch(fetchRequest, callback, getStorage(), resolveSymlinks));
	}

	/**
	 * Runs the fetch, then decorates each menu inside the same doInBackground call, so callbacks
	 * receive menus with their graphics already set.
	 */
	protected static class MenuAsyncFetch extends AsyncFetch<Menu>
	{
		private final CDICStorage storage;
		private final boolean resolveSymlinks;

		public MenuAsyncFetch(@NonNull FetchRequest<Menu> request, @NonNull Callback<List<Menu>> callback, CDICStorage storage, boolean resolveSymlinks)
		{
			super(request, callback);
			this.storage = storage;
			this.resolveSymlinks = resolveSymlinks;
		}

		@Override
		protected List<Menu> doInBackground(Void... params)
		{
			List<Menu> menus = super.doInBackground(params);

			// also fetch the graphics and resolve symlinks if requested
			if (menus != null)
			{
				for (Menu menu : menus)
				{
					menu.setGraphics( CollectionUtils.nullSafe(MenuGraphicFetchRequests.getGraphicsForId(storage, menu.getObjectId()).fetch()));

					// Only menus that report isSymlink() are resolved, and only when the
					// constructor flag is true.
					if (resolveSymlinks && menu.isSymlink())
					{
						MenuFetchRequests.resolveSymLink(storage, menu);
					}
				}
			}

			return menus;
		}
	}
}
