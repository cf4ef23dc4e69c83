/*
 * Loads an extras object by menu id and object id instead of starting from an object: the
 * superclass receives null. When the hub finds the object missing, reloadContent asks the provider
 * to load it. The result arrives as an update event rather than a callback. mIsUpdating blocks
 * duplicate load requests and keeps errors away from the screen while a load is in flight.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

public abstract class ExtrasSearchDetailPresenter<E extends Extras, ED extends ExtrasDefinition> extends ExtrasDetailPresenterImpl<E, ED>
{
	final Integer mObjectId;
	final Integer mMenuId;
	boolean mIsUpdating;

	public ExtrasSearchDetailPresenter(ExtrasProvider<E, ED> provider, Integer menuId, Integer objectId)
	{
		super(provider, null);
		mMenuId = menuId;
		mObjectId = objectId;
	}

	@Override
	protected void reloadContent()
	{
		// Prevents a second load request while one is pending, since the hub can call this again
		// before the update arrives.
		if (!mIsUpdating)
		{
			this.getProvider().loadExtrasObject(this.mMenuId, this.mObjectId);
			mIsUpdating = true;
		}
	}

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateDetails)
	{
		// Ignores updates from any provider other than its own.
		if (provider != this.getProvider())
		{
			return;
		}

		if (updateDetails instanceof ObjectUpdatedArgs)
		{
			ObjectUpdatedArgs objectUpdatedArgs = Reflector.as(updateDetails, ObjectUpdatedArgs.class);
			// Only an update for mObjectId ends the pending load. Updates for other objects leave
			// mIsUpdating set and are ignored.
			if (objectUpdatedArgs != null && mObjectId.equals(((Extras) objectUpdatedArgs.get()).getObjectId()))
			{
				mIsUpdating = false;
				setContent((E) objectUpdatedArgs.get());
			}
		}
		else if (updateDetails instanceof ExtrasProvider.ExtrasDefinitionGetArgs)
		{
			reloadDefinitions();
		}
	}

	@Override
	public void onError(DataProvider provider, IncrowdException e)
	{
		// Cleared before super.onError so that the handleError override below forwards this error.
		mIsUpdating = false;
		super.onError(provider, e);
	}

    @Override
    public void handleError(IncrowdException e) {
        // Errors arriving while a load is pending, such as from the definitions callback, are
        // dropped.
        if(!mIsUpdating) {
            super.handleError(e);
        }
    }
}
