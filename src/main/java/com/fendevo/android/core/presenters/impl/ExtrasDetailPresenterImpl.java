/*
 * Shows one extras object alongside the list of definitions needed to display it.
 * setContentAndDefinition acts as the hub: it first makes sure definitions are loaded, then the
 * object, and only when both are present does it push them to the screen. Each provider callback
 * stores its result and re-enters the hub, so loading proceeds one step per callback. Provider
 * update events reload either the definitions or the object, depending on the kind of update.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.presenters.ExtrasDetailPresenter;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

import java.util.List;

public abstract class ExtrasDetailPresenterImpl<E extends Extras, ED extends ExtrasDefinition>
		extends BaseContentPresenter<E, ExtrasDetailScreen<E, ED>> implements ExtrasDetailPresenter<E, ED>, Listener
{
	private E mExtrasObject;
	private ExtrasProvider<E, ED> mProvider;
	private List<ED> mExtrasDefinitions;

	public ExtrasDetailPresenterImpl(ExtrasProvider<E, ED> provider, E extrasObject)
	{
		super();
		mExtrasObject = extrasObject;
		mProvider = provider;

		// Only registered here. The listener is added when a screen attaches.
		registerProviderForUpdates(mProvider);
	}

	@Override
	public void attachScreen(@NonNull ExtrasDetailScreen<E, ED> screen)
	{
		super.attachScreen(screen);
		// The loader is shown before the hub runs, so it stays visible until both object and
		// definitions have reached the screen.
		showLoading();

		setContentAndDefinition();
	}

	protected ExtrasProvider<E, ED> getProvider()
	{
		return this.mProvider;
	}

	@Override
	public E getExtrasObject()
	{
		return mExtrasObject;
	}

	@Override
	public List<ED> getExtrasDefinitions()
	{
		return mExtrasDefinitions;
	}

	@Override
	protected void setContent(E content)
	{
		// Does not call the superclass setContent, because the screen needs the object together
		// with its definitions, which the hub sends.
		mExtrasObject = content;
		setContentAndDefinition();
	}

	protected void setDefinitions(List<ED> definitions)
	{
		mExtrasDefinitions = definitions;
		setContentAndDefinition();
	}

	protected void setContentAndDefinition()
	{
		// Order matters: definitions come first, then the object. For example, attaching with an
		// object but no definitions calls reloadDefinitions; its callback calls setDefinitions,
		// which re-enters here and reaches the display branch.
		if (mExtrasDefinitions == null)
		{
			reloadDefinitions();
		}
		else if (mExtrasObject == null)
		{
			reloadContent();
		}
		else if (isScreenAttached())
		{
			((ExtrasDetailScreen)getScreen()).setContent(mExtrasObject, mExtrasDefinitions);
			showContent();
		}
	}

	protected void reloadContent()
	{
		mProvider.get(mExtrasObject.getObjectId(), mObjectCallback);
	}

	protected void reloadDefinitions()
	{
		mProvider.getExtrasDefinitions(mDefinitionsCallback);
	}

	/**
	 * Both callbacks feed results back through setContent or setDefinitions. Their errors go to
	 * handleError.
	 */
	Callback<E> mObjectCallback = new Callback<E>()
	{
		@Override
		public void onSuccess(E reponse)
		{
			setContent(reponse);
		}

		@Override
		public void onError(IncrowdException e)
		{
			handleError(e);
		}
	};

	Callback<List<ED>> mDefinitionsCallback = new Callback<List<ED>>()
	{
		@Override
		public void onSuccess(List<ED> reponse)
		{
			setDefinitions(reponse);
		}

		@Override
		public void onError(IncrowdException e)
		{
			handleError(e);
		}
	};

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateDetails)
	{
		// Updates carrying definition-get args reload the definitions. Any other update from a
		// subscribed provider reloads the object.
		if (updateDetails instanceof ExtrasProvider.ExtrasDefinitionGetArgs)
		{
			reloadDefinitions();
		}
		else
		{
			reloadContent();
		}

	}
}
