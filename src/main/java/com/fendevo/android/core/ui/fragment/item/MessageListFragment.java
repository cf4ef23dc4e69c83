/*
 * Shows a list of messages with a load-more button under it. The presenter, built from the message
 * provider and the current menu, passes message lists into setContent. Each message is wrapped as
 * a row by convertToContentRows and bound to a cell by MessageViewHolder. The load-more button
 * starts hidden and appears once a non-empty list arrives. It is disabled while loading and
 * enabled again when content shows, so a tap cannot ask for another page during a load.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.presenters.MessageListPresenter;
import com.fendevo.android.core.presenters.impl.MessageListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends ItemListFragment<Message, MessageListFragment.MessageContent> {

    /**
     * Assigned in onViewCreated; showLoading, setContent and showContent all use it, so none of
     * them may run before the view exists.
     */
    private Button mLoadMoreButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Set up before super.onViewCreated, so the field is ready for any showLoading, setContent
        // or showContent call made from that point on.
        mLoadMoreButton = view.findViewById(R.id.list_loadmore);
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().loadMoreItems();
            }
        });
        // Stays hidden until setContent receives at least one message.
        mLoadMoreButton.setVisibility(View.GONE);

        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.messages_empty));
        Stylar.get().style(getListView(), R.style.List_Message);
    }

    @Override
    public MessageListPresenter getPresenter() {
        // Narrowing cast that relies on the base class returning the presenter built in
        // createPresenter.
        return (MessageListPresenter) super.getPresenter();
    }

    @Override
    public ItemListPresenter<Message> createPresenter() {
        return new MessageListPresenterImpl(DataProviderHolder.getInstance().get(MessageProvider.class), getMenu());
    }

    @Override
    public ItemAdapter<Message, MessageContent, ?> createAdapter() {
        // The adapter starts with no rows; the holder class is passed so each cell_message view
        // gets a MessageViewHolder.
        return new ItemAdapter<>(getActivity(), R.layout.cell_message, getMenu(), new ArrayList<MessageContent>(), MessageViewHolder.class);
    }

    @Override
    protected List<MessageContent> convertToContentRows(List<Message> entities) {
        ArrayList<MessageContent> rows = new ArrayList<>();
        if (entities != null) {
            for (int i = 0, size = entities.size(); i < size; i++) {
                Message next = entities.get(i);
                rows.add(new MessageContent(next));
            }
        }

        return rows;
    }

    @Override
    public void showLoading(boolean bCancelable) {
        super.showLoading(bCancelable);
        // Turning the button off during a load stops a second load-more request from starting
        // while one is running.
        enableLoadMore(false);
    }

    @Override
    public void setContent(List<Message> content) {
        super.setContent(content);
        // An empty result leaves the button as it was, so an empty first load keeps it hidden;
        // once shown, nothing here hides it again.
        if (content.size() != 0) {
            mLoadMoreButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // The button is enabled again once loading is over.
        enableLoadMore(true);
    }

    private void enableLoadMore(boolean b) {
        mLoadMoreButton.setEnabled(b);
    }

    /**
     * Binds one MessageContent to the cell's title, date line, push icon and thumbnail.
     */
    public static class MessageViewHolder extends ItemAdapter.ItemViewHolder<MessageContent> {

        private TextView mTitle;
        private TextView mSubtitle;
        private ImageView mThumbnail;
        private ImageView mPushPriority;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mThumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            mPushPriority = (ImageView) itemView.findViewById(R.id.push_icon);
        }

        @Override
        public void populateFrom(Context context, Menu menu, MessageContent content) {
            mTitle.setText(content.getContent().getTitle());

            // The subtitle is the long-format publish date and the publish time, joined by one
            // space.
            String dateFormat = DateTimeUtils.stringFromDate(context, content.getContent().getPublishDate(), DateTimeUtils.DateFormatOption.FORMAT_OPTION_LONG);
            String timeformat = DateTimeUtils.timeStringFromDate(context, content.getContent().getPublishDate());
            mSubtitle.setText(dateFormat + " " + timeformat);

            // The push icon shows only for messages that arrived as a push.
            mPushPriority.setVisibility(content.getContent().wasPush() ? View.VISIBLE : View.GONE);

            // Both branches apply a style, so a recycled cell never keeps the read or unread look
            // of the row it showed before.
            if (content.getContent().getFlagMarkedAsRead()) {
                Stylar.get().style(mTitle, R.style.Text_Message_Cell_Title_Read);
                Stylar.get().style(mSubtitle, R.style.Text_Message_Cell_Subtitle_Read);
            } else {
                Stylar.get().style(mTitle, R.style.Text_Message_Cell_Title_Unread);
                Stylar.get().style(mSubtitle, R.style.Text_Message_Cell_Subtitle_Unread);
            }

            // A non-empty thumbnail hash is passed to ImageLoader as the image source. Otherwise
            // the placeholder is set, which also replaces any image left over from a recycled row.
            if (!TextUtils.isEmpty(content.getContent().getThumbnailHash())) {
                ImageLoader.getInstance().displayImage(content.getContent().getThumbnailHash(), mThumbnail);
            } else {
                mThumbnail.setImageResource(R.drawable.tinted_placeholder_list_message);
            }

        }
    }


    /**
     * Adapter row that holds a single Message and returns it unchanged.
     */
    public static class MessageContent implements ContentAdapter.Content<Message> {
        Message content;

        public MessageContent(Message message) {
            content = message;
        }

        @Override
        public Message getContent() {
            return content;
        }
    }
}
