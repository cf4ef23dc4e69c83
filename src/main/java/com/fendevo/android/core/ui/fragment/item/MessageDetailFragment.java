/*
 * Message detail screen that inflates its own layout and chooses one of three presenters from the
 * "incrowd.defines.LAYOUT" argument. The nested classes bind each generic presenter to Message and
 * MessageProvider and add the MessageDetailPresenter interface.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.presenters.MessageDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ItemSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemSingleItemPresenter;

/**
 * Detail fragment for messages; picks a presenter based on the requested layout.
 */
public class MessageDetailFragment extends ItemDetailFragment<Message> {


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.webview, which ItemDetailFragment checks, and
        // R.id.show_social, which it uses.
        return inflater.inflate(R.layout.fragment_message_detail, container, false);
    }

    @Override
    public ItemDetailPresenter<Message> createPresenter() {
        // A missing layout defaults to "", which falls through to the single-item presenter.
        // Matching ignores case, so "_DETAIL" also selects the detail presenter.
        String layout = getArguments().getString("incrowd.defines.LAYOUT", "");
        if (true == layout.equalsIgnoreCase("_detail")) {
            // Uses the menu and item that ItemDetailFragment.onCreate read from the arguments.
            return new MessageDetailPresenterImpl(DataProviderHolder.getInstance().get(MessageProvider.class), mArgsMenu, mArgsItem);
        } else if (true == layout.equalsIgnoreCase("_search_detail")) {
            // The search detail presenter gets only ids and loads the menu and the message itself;
            // getInt yields 0 for a missing id.
            return new MessageSearchDetailPresenter(DataProviderHolder.getInstance().get(MenuProvider.class),
                    DataProviderHolder.getInstance().get(MessageProvider.class),
                    getArguments().getInt("incrowd.defines.EXTRA_MENU_ID") ,
                    getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID"));
        }
        // Used for every layout value other than the two matched above.
        return new MessageSingleItemPresenter(DataProviderHolder.getInstance().get(MessageProvider.class), mArgsMenu , mArgsItem);
    }

    /**
     * These subclasses only fix the type parameters and forward their constructor arguments to the
     * generic presenters.
     */
    protected static class MessageDetailPresenterImpl extends ItemDetailPresenterImpl<Message, MessageProvider> implements MessageDetailPresenter {
        public MessageDetailPresenterImpl(MessageProvider dataProvider, Menu menu, Message item) {
            super(dataProvider, menu, item);
        }
    }

    protected static class MessageSingleItemPresenter extends ItemSingleItemPresenter<Message, MessageProvider> implements MessageDetailPresenter {
        public MessageSingleItemPresenter(MessageProvider dataProvider, Menu menu, Message item ) {
            super(dataProvider, menu, item);
        }
    }
    protected static class MessageSearchDetailPresenter extends ItemSearchDetailPresenter<Message, MessageProvider> implements MessageDetailPresenter {
        public MessageSearchDetailPresenter(MenuProvider menuProvider,MessageProvider dataProvider, int menuObjectId, int itemObjectId) {
            super(menuProvider, dataProvider, menuObjectId, itemObjectId);
        }
    }
}
