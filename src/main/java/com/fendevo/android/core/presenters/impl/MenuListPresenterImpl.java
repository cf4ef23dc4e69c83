/*
 * Loads the root menus, or the submenus of one parent, and shows them while warming the data each
 * child menu will need. Lists come back through mMenuCallback and go to processMenus, which
 * preloads each menu by its type before it shows the list. Provider updates either reload the
 * whole list or fetch one changed menu through mSingleMenuCallback and swap it in place. mMenus is
 * the list shared with the base class, and setContent refills it in place.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.ui.screens.MenuListScreen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MenuListPresenterImpl extends BaseContentPresenter<List<Menu>, MenuListScreen> implements MenuListPresenter {
    private MenuProvider mMenuProvider;
    private Menu mParentMenu;
    private List<Menu> mMenus;

    /**
     * Only warms the image cache for the grid and thumbnail graphics of a submenu's children; the
     * loaded menus are not shown.
     */
    private Callback<List<Menu>> mPreloadSubmenuCallback = new Callback<List<Menu>>() {
        @Override
        public void onSuccess(List<Menu> data) {
            List<MenuGraphic> graphics = new ArrayList<>();
            // Both graphics are added even when absent, so the null check in the next loop is what
            // skips missing ones.
            for (Menu menu : CollectionUtils.nullSafe(data)) {
                graphics.add(menu.getGraphic("grid"));
                graphics.add(menu.getGraphic("thumbnail"));
            }
            for (MenuGraphic g : graphics) {
                if (null != g) {
                    ImageLoader.getInstance().loadImage(g.getUri(), null);
                }
            }
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    private Callback<List<Menu>> mMenuCallback = new Callback<List<Menu>>() {
        @Override
        public void onSuccess(List<Menu> data) {
            processMenus(CollectionUtils.nullSafe(data));
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    /**
     * Receives one refreshed menu after a content or nuke update and swaps it into the list.
     */
    private Callback<Menu> mSingleMenuCallback = new Callback<Menu>() {
        @Override
        public void onSuccess(Menu data) {
            updateMenu(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    public MenuListPresenterImpl(MenuProvider provider, Menu parent) {
        mMenuProvider = provider;
        mParentMenu = parent;
        registerProviderForUpdates(mMenuProvider);
    }

    @Override
    public void attachScreen(@NonNull MenuListScreen screen) {
        super.attachScreen(screen);
        // A copy is passed because setContent clears mMenus before adding the new items; passing
        // mMenus itself would empty the list.
        if (null != mMenus && !mMenus.isEmpty()) {
            setContent(new ArrayList<>(mMenus));
        } else {
            // Created here so that setContent always has a list to fill.
            mMenus = new ArrayList<>();
        }
        reloadData();
    }

    protected void reloadData() {
        // With no parent menu this presenter shows the root menus.
        if (null == mParentMenu) {
            mMenuProvider.getRootMenus(mMenuCallback);
        } else {
            mMenuProvider.getSubMenus(mParentMenu.getObjectId(), mMenuCallback);
        }
    }

    protected void updateMenu(Menu menu) {
        // Menus are matched with indexOf, so a menu is replaced only if it equals one already
        // listed; an unknown menu is ignored. The list is copied first for the same reason as in
        // attachScreen.
        int index = (null != mMenus ? mMenus.indexOf(menu) : -1);
        if (-1 != index) {
            List<Menu> menus = new ArrayList<>(mMenus);
            menus.set(index, menu);
            setContent(menus);
        }
    }

    protected void processMenus(List<Menu> menus) {
        // Preloading starts before the list is shown, so data for child screens is requested as
        // early as possible.
        for (int i = 0, size = menus.size(); i < size; i++) {
            Menu menu = menus.get(i);
            preloadMenu(menu);
        }
        setContent(menus);
        showContent();
    }

    public void preloadMenu(Menu menu) {
        // Menus that report no need to update are skipped, so items already up to date cause no
        // requests.
        if (!menu.shouldUpdateMenu()) {
            return;
        }
        // Only these six types start preloading; any other type is shown without preloading
        // anything.
        switch (menu.getType()) {
            case "submenu": {
                MenuGraphic menuGraphic = menu.getGraphic("submenu_header");
                if (null != menuGraphic) {
                    ImageLoader.getInstance().loadImage(menuGraphic.getUri(), null);
                }
                mMenuProvider.getSubMenus(menu.getObjectId(), mPreloadSubmenuCallback);
                break;
            }
            case "event": {
                EventProvider eventProvider = getProvider(EventProvider.class);
                eventProvider.loadNewItemsForMenu(menu.getObjectId());
                eventProvider.syncItemFlagsForMenu(menu.getObjectId());
                break;
            }
            case "message": {
                MessageProvider messageProvider = getProvider(MessageProvider.class);
                messageProvider.loadNewItemsForMenu(menu.getObjectId());
                messageProvider.syncItemFlagsForMenu(menu.getObjectId());
                break;
            }
            case "location": {
                getProvider(LocationProvider.class).loadForMenu(menu.getObjectId());
                break;
            }
            case "link": {
                getProvider(LinkProvider.class).loadLinksForMenu(menu.getObjectId());
                break;
            }
            case "contact": {
                getProvider(ContactProvider.class).loadForMenu(menu.getObjectId());
                break;
            }
        }
    }

    protected <T extends DataProvider> T getProvider(Class<T> type) {
        return DataProviderHolder.getInstance().get(type);
    }

    @Override
    protected void setContent(List<Menu> content) {
        // mMenus is refilled in place and handed to the base class, so it stays the same list
        // object the base class holds.
        mMenus.clear();
        mMenus.addAll(content);
        super.setContent(mMenus);
    }

    @Override
    public void onUpdate(DataProvider sender, UpdateArgs args) {
        // An identity check against the EMPTY constant; only a plain list update from the menu
        // provider reloads the whole list.
        if ((args == UpdateArgs.EMPTY) && (sender == mMenuProvider)) {
            // list update
            reloadData();
        }
        // components update
        Menu updateMenu = null;
        // Content and nuke updates each carry the menu involved, and both lead to fetching that
        // one menu again.
        if (args instanceof MenuProvider.MenuContentUpdateArgs) {
            // content update
            updateMenu = ((MenuProvider.MenuContentUpdateArgs) args).getMenu();
        } else if (args instanceof MenuProvider.MenuNukeArgs) {
            // nuked
            updateMenu = ((MenuProvider.MenuNukeArgs) args).getMenu();
        }
        // Menus not shown in this list are ignored, so updates to unrelated menus fetch nothing.
        if (updateMenu != null && mMenus.contains(updateMenu)) {
            // update ui
            mMenuProvider.getMenu(updateMenu.getObjectId(), mSingleMenuCallback);
        }
    }

    @Override
    public void onError(DataProvider sender, IncrowdException exception) {
        handleError(exception);
    }
}
