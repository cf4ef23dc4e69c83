/*
 * Keeps the current copy of one menu and passes each refreshed copy to a single listener. While
 * attached it listens to the menu provider, and any update from it, whatever its arguments,
 * fetches this menu again by id. The fetched menu replaces the stored one and goes to the
 * listener. After detach, late answers still replace the stored menu but reach no listener.
 */
package com.fendevo.android.core.presenters.impl;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Menu;

public class MenuWatcher implements Listener {
    MenuProvider mMenuProvider;
    Menu mMenu;

    MenuWatchListener mListener;

    public interface MenuWatchListener {
        void onMenuUpdate(Menu menu);

        void onError(IncrowdException exception);
    }

    public MenuWatcher(@NonNull MenuProvider menuProvider, @NonNull Menu menu) {
        mMenuProvider = menuProvider;
        mMenu = menu;
    }

    /**
     * The listener is set before fetching, so the first answer can be passed on.
     */
    public void attach(MenuWatchListener listener) {
        mListener = listener;
        mMenuProvider.addUpdateListener(this);
        updateMenu();
    }

    public void detach() {
        mListener = null;
        mMenuProvider.removeUpdateListener(this);
    }

    public Menu getMenu() {
        return mMenu;
    }

    /**
     * The stored menu is replaced even with no listener, so getMenu returns the latest copy after
     * a detach.
     */
    public void setMenu(Menu menu) {
        mMenu = menu;
        if (null != mListener) {
            mListener.onMenuUpdate(mMenu);
        }
    }

    public void updateMenu() {
        mMenuProvider.getMenu(mMenu.getObjectId(), mMenuCallback);
    }

    private Callback<Menu> mMenuCallback = new Callback<Menu>() {
        @Override
        public void onSuccess(Menu data) {
            setMenu(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            if (null != mListener) {
                mListener.onError(exception);
            }
        }
    };

    @Override
    public void onUpdate(DataProvider sender, UpdateArgs args) {
        // Every update from the provider fetches again, even one about an unrelated menu.
        updateMenu();
    }

    @Override
    public void onError(DataProvider sender, IncrowdException exception) {
        if (null != mListener) {
            mListener.onError(exception);
        }
    }

}
