/*
 * Reuses the generic item list presenter for messages and replaces paging with a provider request
 * plus a loading indicator.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.MessageListPresenter;

public class MessageListPresenterImpl extends ItemListPresenterImpl<Message, MessageProvider> implements MessageListPresenter {

    public MessageListPresenterImpl(MessageProvider provider, Menu menu) {
        super(provider, menu);
    }

    @Override
    public void loadMoreItems() {
        // The request is keyed by menu id and not by the last item, so the provider tracks which
        // page comes next.
        getDataProvider().loadMoreItemsForMenu(getMenu().getObjectId());
        getScreen().showLoading(true);
    }
}
