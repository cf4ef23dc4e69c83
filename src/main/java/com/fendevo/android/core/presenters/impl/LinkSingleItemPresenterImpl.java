/*
 * Shows the single link of a menu, starting from a menu and an optional link. If a screen is
 * attached without a link, it shows loading, asks the provider to load the menu's links, and keeps
 * mIsUpdating set until a provider update or error arrives. Until then, null content and errors
 * are dropped instead of reaching the base class.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkSingleItemPresenterImpl extends LinkDetailPresenterImpl {

    private boolean mIsUpdating = false;

    public LinkSingleItemPresenterImpl(
            LinkProvider provider,
            Menu menu,
            Link item) {
        super(provider, menu, item);
    }

    @Override
    public void attachScreen(@NonNull LinkDetailScreen screen) {
        super.attachScreen(screen);
        if (getLink() == null) {
            showLoading();
            updateMenu();
        }
    }

    protected void updateMenu() {
        getProvider().loadLinksForMenu(getMenu().getObjectId());
        mIsUpdating = true;
    }

    @Override
    protected void reloadContent() {
        if (getLink() == null) {
            // With no link yet, asks the provider for the menu's single link; the inherited
            // mGetLinkCallback passes it to setContent.
            getProvider().getSingleItemMenu(getMenu().getObjectId(), mGetLinkCallback);
        } else {
            super.reloadContent();
        }
    }

    @Override
    public void setContent(Link items) {
        if(mIsUpdating == false || items != null) {
            super.setContent(items);
        }
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Any update clears the flag. If the update comes from the link provider, the base then
        // calls reloadContent, which fetches the single link when none is set.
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
