/*
 * Shows the single item of a menu, starting from a menu and an optional item. If a screen is
 * attached without an item, it shows loading, asks the provider to fetch new items for the menu,
 * and sets mIsUpdating. The flag stays set until any provider update or error arrives. While it is
 * set, null content and errors are dropped rather than passed to the base class.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

public class ItemSingleItemPresenter<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends ItemDetailPresenterImpl<ItemType, ProviderType> {

    private boolean mIsUpdating = false;

    public ItemSingleItemPresenter(
            ProviderType provider,
            Menu menu,
            ItemType item) {
        super(provider, menu, item);
    }

    @Override
    public void attachScreen(@NonNull ItemDetailScreen<ItemType> screen) {
        super.attachScreen(screen);

        if (getItem() == null) {
            showLoading();
            updateMenu();
        }
    }

    protected void updateMenu() {
        getItemProvider().loadNewItemsForMenu(getMenu().getObjectId());
        mIsUpdating = true;
    }

    @Override
    protected void reloadContent() {
        if (getItem() == null) {
            // With no item yet, asks the provider for the menu's single item; the answer goes to
            // the inherited mGetItemCallback.
            getItemProvider().getSingleItemMenu(getMenu().getObjectId(), mGetItemCallback);
        } else {
            super.reloadContent();
        }
    }

    @Override
    public void setContent(ItemType item) {
        if(item != null || !mIsUpdating) {
            super.setContent(item);
        }
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Any update clears the flag, even one from another provider or about another object.
        mIsUpdating = false;
        super.onUpdate(provider, args);
    }

    @Override
    public void onError(DataProvider provider, IncrowdException ae) {
        mIsUpdating = false;
        super.onError(provider, ae);
    }

    @Override
    public void handleError(IncrowdException ae) {
        if (mIsUpdating == false) {
            super.handleError(ae);
        }
    }
}
