/*
 * Tracks the attached screen through a WeakReference so the presenter does not keep the screen
 * alive. isScreenAttached is true only while a reference is set and its screen has not been
 * collected. handleError forwards to the screen only in that case.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.screens.Screen;

import java.lang.ref.WeakReference;

public class BasePresenter<T extends Screen> implements Presenter<T>
{
	String TAG = getClass().getSimpleName();
	private WeakReference<T> mScreen;

	@CallSuper
	@Override
	public void attachScreen(@NonNull T screen)
	{
		mScreen = new WeakReference<>(screen);
	}

	@CallSuper
	@Override
	public void detachScreen()
	{
		// Can be called more than once; later calls find mScreen null and do nothing.
		if (mScreen != null)
		{
			mScreen.clear();
			mScreen = null;
		}
	}

	@Override
	public T getScreen()
	{
		return mScreen.get();
	}

	@Override
	public boolean isScreenAttached()
	{
		return mScreen != null && mScreen.get() != null;
	}

	public void handleError(IncrowdException error)
	{
		if (isScreenAttached())
		{
			getScreen().onError(error);
		}

	}
}
