/*
 * Presenter contract for an extras list screen that also takes the list refresh and search calls
 * and exposes its menu.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ExtrasListScreen;

public interface ExtrasListPresenter<T extends Extras>
        extends Presenter<ExtrasListScreen<T>>,
        ListPresenter<T>,
        SearchablePresenter {
    public Menu getMenu();
}
