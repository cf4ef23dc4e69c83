/*
 * Shows a link found by search, given only its menu id and link id. The base starts with no menu
 * and no link. Attaching a screen therefore fetches the menu through the MenuProvider and, if no
 * link is set, asks the link provider to load the link by id. The result comes back as a provider
 * update, and only an ObjectUpdatedArgs for the requested id reaches setContent, which then
 * resolves or shows the link. mIsUpdating silences handleError while the load is pending, and each
 * failure path clears it before reporting.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkSearchDetailPresenter extends LinkDetailPresenterImpl {

    private final int mMenuId;
    private final int mItemId;
    private final MenuProvider mMenuProvider;
    /**
     * Set by reloadContent and cleared when the matching link or an error arrives.
     */
    private boolean mIsUpdating = false;

    public LinkSearchDetailPresenter(MenuProvider menuProvider, LinkProvider provider, int menuId, int itemId) {
        super(provider, null, null);
        mMenuProvider = menuProvider;
        mMenuId = menuId;
        mItemId = itemId;
    }

    @Override
    public void attachScreen(@NonNull LinkDetailScreen screen) {
        super.attachScreen(screen);
        if(getMenu() == null) {
            loadMenu();
        }

        if (getLink() == null) {
            showLoading();
            reloadContent();
        }
    }

    @Override
    protected void reloadContent() {
        getProvider().loadLink(mMenuId, mItemId);
        mIsUpdating = true;
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Other providers are ignored, and the base onUpdate, which would refetch the link, is not
        // called here.
        if (provider != getProvider()) {
            return;
        }

        ObjectUpdatedArgs<Link> updatedArgs = Reflector.as(args, ObjectUpdatedArgs.class);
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
                // Cleared first because handleError drops errors while the flag is set.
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
