/*
 * Presenter contract for an item list screen, generic over the item type, that combines the list
 * refresh call with access to the menu.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemListScreen;

public interface ItemListPresenter<ItemType extends Item>
        extends Presenter<ItemListScreen<ItemType>>,
        ListPresenter<ItemType> {
    public Menu getMenu();
}
