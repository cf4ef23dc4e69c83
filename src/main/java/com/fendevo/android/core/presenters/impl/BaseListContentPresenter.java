/*
 * Keeps a local list of items so that a reattached screen can show the last known content at once,
 * before a reload finishes. updateContent sets the refreshing and updating flags and shows a
 * loader. onUpdate and onError clear both flags. While either flag is set, or while content
 * exists, handleError keeps errors away from the screen. The screen only ever receives copies of
 * the list.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.presenters.ListPresenter;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Slightly more advanced version of BasePresenter, which allows you to keep all
 * mContent local which will account for when a screen is reattached.
 *
 * @param <M>        Model
 * @param <TScreen> Screen where we are injected in
 */
public abstract class BaseListContentPresenter<M, TScreen extends ContentScreen<List<M>>> extends BaseContentPresenter<List<M>, TScreen> implements ListPresenter<M>
{
	/**
	 * Never reassigned: setContent clears and refills the same list instance.
	 */
	protected List<M>	mContent	= new ArrayList<>();

	protected boolean mRefreshing;
	protected boolean mIsUpdating;

	BaseListContentPresenter()
	{

	}

	@Override
	public void attachScreen(@NonNull TScreen screen)
	{
		// The superclass subscribes to the providers before content is shown. Whichever branch
		// runs, reloadContent then fetches fresh data.
		super.attachScreen(screen);
		// Check if we already have content
		if (hasContent())
		{
			notifyContentChanged();
			showContent();
		}
		else
		{
			showLoading();
		}
		reloadContent();
	}

	@Override
	public void onRefresh()
	{
		updateContent(true);
	}

	@CallSuper
	protected void updateContent(boolean isRefresh)
	{
		// Once set, mRefreshing stays true until onUpdate or onError clears it. A plain update
		// that starts during a refresh keeps the refresh state.
		this.mRefreshing = isRefresh || this.mRefreshing;
		this.mIsUpdating = true;

		showLoading();
	}

	protected boolean hasContent()
	{
		return mContent != null && !mContent.isEmpty();
	}

	public boolean isUpdating()
	{
		return mIsUpdating || mRefreshing;
	}

	@Override
	protected void showLoading()
	{
		// With 3 items during a refresh this shows the transparent loader. On a first load with 0
		// items it passes false, which shows the full loader.
		showLoading(this.mRefreshing && hasContent());
	}

	protected void notifyContentChanged()
	{
		// Sends a copy so the screen cannot change mContent.
		super.setContent(new ArrayList<>(mContent));
	}

	protected List<M> getContent()
	{
		return new ArrayList<>(mContent);
	}

	@Override
	protected void setContent(List<M> content)
	{
		this.mContent.clear();
		this.mContent.addAll(content);

		super.setContent(new ArrayList<>(mContent));
	}

	@Override
	public void handleError(IncrowdException e)
	{
		// A failed refresh while items are shown is suppressed, and so is an error that arrives
		// mid-update. Only an idle, empty presenter reports it.
		if (!mIsUpdating && !hasContent())
		{
			super.handleError(e);
		}
	}

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateDetails)
	{
		// Both flags are cleared before reloadContent, so the reload and any error from it see an
		// idle presenter.
		this.mRefreshing = false;
		this.mIsUpdating = false;

		reloadContent();
	}

	@Override
	public void onError(DataProvider provider, IncrowdException e)
	{
		// Clearing the flags before super.onError lets handleError forward the error when the list
		// is empty.
		this.mRefreshing = false;
		this.mIsUpdating = false;
		super.onError(provider, e);
	}
}
