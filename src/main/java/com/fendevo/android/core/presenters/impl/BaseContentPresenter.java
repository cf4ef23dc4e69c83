/*
 * Presents a single content value of type M on a ContentScreen and listens to any number of data
 * providers. Providers can be registered at any time, but the presenter subscribes to them only
 * while a screen is attached: attachScreen subscribes, detachScreen unsubscribes. Each call to the
 * screen is skipped when no screen is attached. Provider errors go through handleError, so a
 * subclass can filter them by overriding it. Subclasses fill in onUpdate and reloadContent.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.ArrayList;
import java.util.List;

public class BaseContentPresenter<M, S extends ContentScreen<M>> extends BasePresenter<S> implements Listener
{
	/**
	 * Holds every provider across attach and detach cycles. Only the listener subscription is tied
	 * to the attached screen.
	 */
	private List<DataProvider> mDataProviders = new ArrayList<>();

	BaseContentPresenter()
	{

	}

	@Override
	public void attachScreen(@NonNull S screen)
	{
		super.attachScreen(screen);

		// Subscriptions happen here because constructors usually register providers before any
		// screen exists.
		for (int i=0; i<mDataProviders.size(); i++)
		{
			mDataProviders.get(i).addUpdateListener(this);
		}

	}

	@Override
	public void detachScreen()
	{
		// Unsubscribes before the screen reference is cleared, so provider callbacks stop first.
		for (int i=0; i<mDataProviders.size(); i++)
		{
			mDataProviders.get(i).removeUpdateListener(this);
		}

		super.detachScreen();
	}

	/**
	 * The provider is always remembered. It is subscribed at once only if a screen is already
	 * attached; otherwise the next attachScreen subscribes it.
	 */
	public void registerProviderForUpdates(DataProvider provider)
	{
		mDataProviders.add(provider);
		if (isScreenAttached())
		{
			provider.addUpdateListener(this);
		}
	}

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateDetails)
	{
		// Override me
	}

	/**
	 * Routes provider errors through handleError so that subclass overrides of handleError decide
	 * whether the screen sees them.
	 */
	@Override
	public void onError(DataProvider provider, IncrowdException e)
	{
		handleError(e);
	}

	/**
	 * Common implementation for starting a fragment. Passes the 'startFragment' event to the screen
	 * if a screen is currently attached.
	 *
	 * @deprecated Navigation should be done in activities and fragments.
	 */
	@Deprecated
	protected void startFragment(Intent intent)
	{
		if (isScreenAttached())
		{
			((ContentScreen)getScreen()).startFragment(intent);
		}
	}

	protected void setContent(M content)
	{
		// Content set while detached is dropped, not queued. A subclass that needs it later must
		// keep its own copy.
		if (isScreenAttached())
		{
			((ContentScreen<M>)getScreen()).setContent(content);
		}
	}

	protected void reloadContent()
	{
		// Override me
	}

	protected void showLoading()
	{
		showLoading(false);
	}

	protected void showLoading(boolean useTransparentLoader)
	{
		// The flag picks a transparent loader instead of the default one. The no-argument overload
		// passes false.
		if (isScreenAttached())
		{
			((ContentScreen<M>)getScreen()).showLoading(useTransparentLoader);
		}
	}

	protected void showContent()
	{
		if (isScreenAttached())
		{
			((ContentScreen)getScreen()).showContent();
		}
	}
}
