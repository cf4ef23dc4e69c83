/*
 * Presenter contract for the menu list screen, adding no methods to Presenter.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.MenuListScreen;

public interface MenuListPresenter
        extends Presenter<MenuListScreen>
        {
}
