/*
 * Lists the extras of a menu and tracks that menu through a MenuWatcher. The presenter is also the
 * Callback for list fetches and searches. Every successful result replaces the content and shows
 * it. A refresh asks the provider to load the menu's extras; the provider's update event then
 * reaches the inherited onUpdate, which calls reloadContent to fetch the list into this callback.
 * Menu updates can trigger such a refresh when no update is already running.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ExtrasListPresenter;
import com.fendevo.android.core.ui.screens.ExtrasListScreen;

import java.util.List;

public class ExtrasListPresenterImpl<E extends Extras> extends BaseListContentPresenter<E, ExtrasListScreen<E>> implements ExtrasListPresenter<E>, Callback<List<E>>, MenuWatcher.MenuWatchListener
{
	MenuWatcher		mMenuWatcher;
	ExtrasProvider<E, ?> mExtrasProvider;

	public ExtrasListPresenterImpl(MenuProvider menuProvider, ExtrasProvider<E, ?> extrasProvider, Menu menu)
	{
		super();
		// The watcher is created here, so getMenu works from construction on, including during the
		// reload that attachScreen triggers.
		this.mMenuWatcher = new MenuWatcher(menuProvider, menu);
		mExtrasProvider = extrasProvider;

		registerProviderForUpdates(mExtrasProvider);
	}

	@Override
	public void attachScreen(@NonNull ExtrasListScreen<E> screen)
	{
		// super.attachScreen already calls reloadContent through getMenu. The watcher starts
		// reporting menu updates only after that.
		super.attachScreen(screen);
		this.mMenuWatcher.attach(this);
	}

	@Override
	public void detachScreen()
	{
		super.detachScreen();
		this.mMenuWatcher.detach();
	}

	@Override
	protected void updateContent(boolean isRefresh)
	{
		super.updateContent(isRefresh);
		mExtrasProvider.loadForMenu(getMenu().getObjectId());
	}

	@Override
	protected void reloadContent()
	{
		mExtrasProvider.getForMenu(getMenu().getObjectId(), this);
	}

	@Override
	public Menu getMenu()
	{
		return mMenuWatcher.getMenu();
	}

	@Override
	public void onSuccess(List<E> response)
	{
		// Search results and normal fetches both land here, so a search result replaces the shown
		// list until stopSearch reloads it.
		setContent(CollectionUtils.nullSafe(response));
		showContent();
	}

	@Override
	public void onMenuUpdate(Menu updatedMenu)
	{
		// Skips a refresh while one is running. Passing hasContent() as isRefresh means a menu
		// with items shown gets the transparent loader.
		if (!isUpdating() && updatedMenu.shouldUpdateMenu())
		{
			updateContent(hasContent());
		}
	}

	@Override
	public void onError(IncrowdException e)
	{
		handleError(e);
	}

	@Override
	public void startSearch(String query)
	{
		mExtrasProvider.searchInMenu(getMenu().getObjectId(), query, this);
	}

	@Override
	public void stopSearch()
	{
		// Ends a search by fetching the full menu list again into onSuccess.
		reloadContent();
	}
}
