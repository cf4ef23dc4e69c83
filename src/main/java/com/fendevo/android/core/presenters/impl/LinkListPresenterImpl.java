/*
 * Presents the links of one menu in a list screen. A MenuWatcher reports menu changes; it is
 * attached with the screen and detached with it. When the menu needs updating and no update is
 * running, updateContent asks the link provider to load the menu's links. reloadContent reads the
 * stored links for the menu's id with this object as the Callback, so results arrive in onSuccess
 * and failures go to handleError.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkListPresenter;
import com.fendevo.android.core.ui.screens.LinkListScreen;

import java.util.List;

public class LinkListPresenterImpl extends BaseListContentPresenter<Link, LinkListScreen> implements LinkListPresenter, Callback<List<Link>>, MenuWatcher.MenuWatchListener {

    MenuWatcher mMenuWatcher;
    LinkProvider mLinkProvider;

    public LinkListPresenterImpl(MenuProvider menuProvider, LinkProvider linkProvider, Menu menu) {
        super();
        mMenuWatcher = new MenuWatcher(menuProvider, menu);
        mLinkProvider = linkProvider;
        // Registered with the base class so that link provider changes reach this presenter.
        registerProviderForUpdates(mLinkProvider);
    }

    public LinkListPresenterImpl(LinkProvider linkProvider, Menu menu) {
        this(DataProviderHolder.getInstance().get(MenuProvider.class), linkProvider, menu);
    }

    @Override
    public void attachScreen(@NonNull LinkListScreen screen) {
        super.attachScreen(screen);
        mMenuWatcher.attach(this);
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        mMenuWatcher.detach();
    }

    @Override
    protected void updateContent(boolean showSpinner) {
        super.updateContent(showSpinner);
        mLinkProvider.loadLinksForMenu(getMenu().getObjectId());
    }

    @Override
    protected void reloadContent() {
        mLinkProvider.getLinksForMenu(getMenu().getObjectId(), this);
    }

    @Override
    public Menu getMenu() {
        // Taken from the watcher, so each load uses the menu the watcher currently holds.
        return mMenuWatcher.getMenu();
    }

    @Override
    public void onSuccess(List<Link> links) {
        setContent(CollectionUtils.nullSafe(links));
        showContent();
    }

    @Override
    public void onMenuUpdate(Menu upToDateMenu) {
        if (!isUpdating() && upToDateMenu.shouldUpdateMenu()) {
            // hasContent() is passed as the showSpinner argument, and the isUpdating check keeps
            // updates from overlapping.
            updateContent(hasContent());
        }
    }

    @Override
    public void onError(IncrowdException ae) {
        handleError(ae);
    }


}
