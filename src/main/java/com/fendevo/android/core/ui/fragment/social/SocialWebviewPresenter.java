/*
 * Presenter that holds whichever of a menu or an item the fragment was opened with; only one
 * constructor runs, so the other getter returns null.
 */
package com.fendevo.android.core.ui.fragment.social;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.impl.BasePresenter;

public class SocialWebviewPresenter extends BasePresenter<SocialWebviewScreen> {

    private Menu menu;
    private Item item;

    SocialWebviewPresenter(Menu menu) {
        this.menu = menu;
    }

    SocialWebviewPresenter(Item item) {
        this.item = item;
    }

    public Menu getMenu() {
        return menu;
    }

    public Item getItem() {
        return item;
    }
}
