/*
 * Lists events with a month header row above each run of consecutive events in the same month.
 * convertToContentRows wraps the events from the presenter in EventContent and decides for each
 * row whether a header is shown. EventViewHolder renders each wrapper: the title, the time, the
 * day number, a push marker, a day icon loaded by ImageLoader, and read or unread text styles.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.presenters.impl.EventListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventListFragment extends ItemListFragment<Event, EventListFragment.EventContent> {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.events_empty));

        // Styles the list itself; each row is styled in the view holder.
        Stylar.get().style(getListView(), R.style.List_Event);
    }

    @Override
    public ItemListPresenter<Event> createPresenter() {
        return new EventListPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), getMenu());
    }

    @Override
    public ItemAdapter<Event, EventContent, ?> createAdapter() {
        // The adapter gets the row layout, the holder class and an empty list to start from.
        return new ItemAdapter<>(getActivity(), R.layout.cell_event, getMenu(), new ArrayList<EventContent>(), EventViewHolder.class);
    }

    @Override
    protected List<EventContent> convertToContentRows(List<Event> events) {
        ArrayList<EventContent> contentRows = new ArrayList<>();
        // A null list yields an empty result rather than failing.
        if (events != null) {
            int len = events.size();
            // Starts at -1 so the first event always gets a header. For example, month values 3,
            // 3, 4, 3 give headers on rows one, three and four.
            int header = -1;
            for (int i = 0; i < len; i++) {
                Event event = events.get(i);
                boolean showHeader;
                // Only the month value returned by DateTimeUtils is compared, and only against the
                // previous event, so the grouping depends on the list order.
                if (header < 0 || header != DateTimeUtils.getFieldFromDate(Calendar.MONTH, event.getDate())) {
                    header = DateTimeUtils.getFieldFromDate(Calendar.MONTH, event.getDate());
                    showHeader = true;
                } else {
                    showHeader = false;
                }
                contentRows.add(new EventContent(event, showHeader));
            }
        }
        return contentRows;
    }

    public static class EventViewHolder extends ItemAdapter.ItemViewHolder<EventContent> {
        private TextView mHeader;
        private View mHeaderContainer;
        private TextView mTitle;
        private TextView mSubtitle;
        private ImageView mPushPriority;
        private TextView mDayLabel;
        private ImageView mDayIcon;

        /**
         * Shared by every row: the day icon is cached in memory and on disk, and falls back to the
         * tinted event icon if it fails to load.
         */
        static final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.ic_event_tint_24dp)
                .build();
        /**
         * Built once when the class loads, from the whitelabel id of the session that is current
         * at that moment, so every row shows the same icon.
         */
        static final String eventIconUri = ImageLoaderFactory.WHITELABEL_FILE.wrap("whitelabel/%s/file/%s/binary", LibraryApp.getCurrent().getCurrentSession().getWhitelabelId(), "image/calendar/event_cell/day_icon");

        public EventViewHolder(View itemView) {
            super(itemView);
            mHeader = (TextView) itemView.findViewById(R.id.header_title);
            mHeaderContainer = itemView.findViewById(R.id.header_container);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mDayLabel = (TextView) itemView.findViewById(R.id.event_day_text);
            mDayIcon = (ImageView) itemView.findViewById(R.id.event_day_icon);
            mPushPriority = (ImageView) itemView.findViewById(R.id.push_icon);
        }

        @Override
        public void populateFrom(Context context, Menu menu, EventContent event) {
            Event e = event.getContent();
            // The header text is always set, as the full month name and four-digit year, but it is
            // visible only on rows flagged in convertToContentRows.
            mHeader.setText(DateFormat.format("MMMM yyyy", e.getDate()));
            mHeaderContainer.setVisibility(event.showHeader ? View.VISIBLE : View.GONE);
            mTitle.setText(e.getTitle());
            String time = DateTimeUtils.timeStringFromDate(context, e.getDate());
            mSubtitle.setText(time);
            // String concatenation turns the int from DateTimeUtils into label text.
            mDayLabel.setText("" + DateTimeUtils.getDaysFromDate(e.getDate(), Calendar.DAY_OF_MONTH));
            mPushPriority.setVisibility(e.wasPush() ? View.VISIBLE : View.GONE);
            ImageLoader.getInstance().displayImage(eventIconUri, mDayIcon, options);

            // Both branches restyle the title and the subtitle, so the styles always match this
            // event's read flag whatever the holder showed before.
            if (event.getContent().getFlagMarkedAsRead()) {
                Stylar.get().style(mTitle, R.style.Text_Event_Cell_Title_Read);
                Stylar.get().style(mSubtitle, R.style.Text_Event_Cell_Subtitle_Read);
            } else {
                Stylar.get().style(mTitle, R.style.Text_Event_Cell_Title_Unread);
                Stylar.get().style(mSubtitle, R.style.Text_Event_Cell_Subtitle_Unread);
            }
        }
    }

    /**
     * Pairs an event with its header flag; the flag is fixed when the rows are built.
     */
    public static class EventContent implements ContentAdapter.Content<Event> {
        Event event;
        boolean showHeader;

        public EventContent(Event event, boolean showHeader) {
            this.event = event;
            this.showHeader = showHeader;
        }

        @Override
        public Event getContent() {
            return event;
        }
    }
}
