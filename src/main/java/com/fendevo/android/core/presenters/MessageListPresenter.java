/*
 * Message list presenter contract: ItemListPresenter over Message, plus a call to load more items.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Message;

public interface MessageListPresenter
        extends ItemListPresenter<Message> {
    void loadMoreItems();
}
