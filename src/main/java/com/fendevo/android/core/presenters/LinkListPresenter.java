/*
 * Presenter contract for a link list screen, with list refresh and access to its menu.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkListScreen;

public interface LinkListPresenter
        extends Presenter<LinkListScreen>,
        ListPresenter<Link> {
    public Menu getMenu();
}
