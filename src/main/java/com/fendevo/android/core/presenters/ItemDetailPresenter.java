/*
 * Presenter contract for an item detail screen, generic over the item type. Besides the item and
 * its menu, it exposes a display title, a call to mark the item opened and a social count request.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

public interface ItemDetailPresenter<ItemType extends Item>
        extends Presenter<ItemDetailScreen<ItemType>> {
    public Menu getMenu();
    public ItemType getItem();
    public String getDisplayTitle();
    public void markItemAsOpened();
    public void getSocialCount();
}
