/*
 * Presents a list of items for one menu, feeding a list screen from an item provider while a
 * MenuWatcher reports menu changes. Attaching a screen starts the watcher and detaching the screen
 * stops it. When the watcher reports a menu that needs updating and no update is running,
 * updateContent asks the provider to fetch new items for the menu's id and to sync their flags.
 * reloadContent reads the stored items back through this object as the Callback: onSuccess shows
 * them and onError passes failures to handleError.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.screens.ItemListScreen;

import java.util.List;

public class ItemListPresenterImpl<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends BaseListContentPresenter<ItemType, ItemListScreen<ItemType>> implements ItemListPresenter<ItemType>, Callback<List<ItemType>>, MenuWatcher.MenuWatchListener {

    private MenuWatcher mMenuWatcher;
    private ProviderType mDataProvider;

    public ItemListPresenterImpl(ProviderType provider, Menu menu) {
        // Uses the MenuProvider registered in DataProviderHolder; the three-argument constructor
        // lets callers supply their own.
        this(DataProviderHolder.getInstance().get(MenuProvider.class), provider, menu);
    }

    public ItemListPresenterImpl(MenuProvider menuProvider, ProviderType dataProvider, Menu menu) {
        super();
        mMenuWatcher = new MenuWatcher(menuProvider, menu);
        mDataProvider = dataProvider;
        registerProviderForUpdates(mDataProvider);
    }

    @Override
    public void attachScreen(@NonNull ItemListScreen<ItemType> screen) {
        super.attachScreen(screen);
        mMenuWatcher.attach(this);
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        mMenuWatcher.detach();
    }

    public ProviderType getDataProvider() {
        return mDataProvider;
    }

    @Override
    public Menu getMenu() {
        return mMenuWatcher.getMenu();
    }

    @Override
    protected void reloadContent() {
        // Results come back through onSuccess or onError below, because this presenter is passed
        // as the Callback.
        getDataProvider().getItemsForMenu(getMenu().getObjectId(), this);
    }

    @Override
    protected void updateContent(boolean showSpinner) {
        super.updateContent(showSpinner);
        mDataProvider.loadNewItemsForMenu(getMenu().getObjectId());
        mDataProvider.syncItemFlagsForMenu(getMenu().getObjectId());
    }

    @Override
    public void onSuccess(List<ItemType> items) {
        setContent(CollectionUtils.nullSafe(items));
        showContent();
    }

    //<editor-fold desc="MenuWatchListener">
    @Override
    public void onMenuUpdate(Menu upToDateMenu) {
        if (!isUpdating() && upToDateMenu.shouldUpdateMenu()) {
            // Skipped while an update is already running; hasContent() is passed as the
            // showSpinner argument.
            updateContent(hasContent());
        }
    }
    //</editor-fold>

    @Override
    public void onError(IncrowdException ae) {
        handleError(ae);
    }

}
