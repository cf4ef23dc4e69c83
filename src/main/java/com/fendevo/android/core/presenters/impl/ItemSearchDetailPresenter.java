/*
 * Shows one item's details when only its menu id and item id are known, for example from a search
 * result. The base is built with no menu and no item. Attaching a screen therefore loads the menu
 * through the MenuProvider and, if no item is set, asks the item provider to load the item by id.
 * The loaded item arrives as a provider update, and only an update carrying the requested id
 * becomes content. While that load is pending, mIsUpdating makes handleError ignore errors, and
 * each failure path clears the flag first so its error is reported.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

public class ItemSearchDetailPresenter<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends ItemDetailPresenterImpl<ItemType, ProviderType> {

    final int mMenuId;
    final int mItemId;
    MenuProvider mMenuProvider;
    /**
     * True from reloadContent until the matching update or a failure arrives.
     */
    boolean mIsUpdating;

    public ItemSearchDetailPresenter(MenuProvider menuProvider, ProviderType provider, int menuId, int itemId) {
        super(provider, null, null);
        mMenuProvider = menuProvider;
        mMenuId = menuId;
        mItemId = itemId;
    }

    @Override
    public void attachScreen(@NonNull ItemDetailScreen<ItemType> screen) {
        super.attachScreen(screen);

        if(getMenu() == null) {
            loadMenu();
        }

        if (getItem() == null) {
            showLoading();
            reloadContent();
        }
    }

    @Override
    protected void reloadContent() {
        getItemProvider().loadItem(mMenuId, mItemId);
        mIsUpdating = true;
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Updates from other providers are ignored, and this override never calls the base
        // onUpdate.
        if (provider != getItemProvider()) {
            return;
        }
        ObjectUpdatedArgs<ItemType> updatedArgs = Reflector.as(args, ObjectUpdatedArgs.class);
        if (updatedArgs != null && mItemId == updatedArgs.get().getObjectId()) {
            mIsUpdating = false;
            setContent(updatedArgs.get());
        }
    }

    @Override
    public void handleError(IncrowdException ae) {
        if(!mIsUpdating) {
            super.handleError(ae);
        }
    }

    protected void loadMenu() {
        mMenuProvider.getMenu(mMenuId, new Callback<Menu>() {
            @Override
            public void onSuccess(Menu menu) {
                setMenu(menu);
            }

            @Override
            public void onError(IncrowdException ae) {
                // Cleared first, otherwise handleError would drop this error while an item load is
                // pending.
                mIsUpdating = false;
                handleError(new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "Unable to load menu..."));
            }
        });
    }

    @Override
    public void onError(DataProvider provider, IncrowdException ae) {
        mIsUpdating = false;
        super.onError(provider, ae);
    }

}
