/*
 * Detail screen for a single event, with a toolbar action that hands the event to a calendar app
 * for insertion. The presenter that loads and supplies the event is chosen from the layout
 * argument. Three nested presenter types bind generic item presenters to Event and EventProvider,
 * so that each also implements EventDetailPresenter.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.presenters.EventDetailPresenter;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ItemSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.ItemSingleItemPresenter;
import com.fendevo.android.core.utils.MenuUtils;

public class EventDetailFragment extends ItemDetailFragment<Event> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, so the save action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event_detail, menu);
        MenuUtils.tintIcon(menu, R.id.action_event_save, R.style.AppBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action does nothing until the presenter has supplied an event.
        Event event = getItem();
        if (event != null) {
            if (R.id.action_event_save == item.getItemId()) {
                // Prefills a calendar insert with the event title, and with the event date as the
                // begin time in epoch milliseconds.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getDate().getTime());
                // Checked first because startActivity throws when no app can handle the intent.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
        // Reached for every item, including after the calendar has been launched, so the return
        // value is always the superclass's.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ItemDetailPresenter<Event> createPresenter() {
        // getArguments must be non-null. A missing layout defaults to an empty string and selects
        // the single-item presenter.
        String layout = getArguments().getString("incrowd.defines.LAYOUT", "");
        if (true == layout.equalsIgnoreCase("_detail")) {
            return new EventDetailPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), mArgsMenu, mArgsItem);
        } else if (true == layout.equalsIgnoreCase("_search_detail")) {
            // Unlike the other two branches, this one reads the menu and item ids from the
            // arguments and also needs the menu provider.
            return new EventSearchDetailPresenter(DataProviderHolder.getInstance().get(MenuProvider.class), DataProviderHolder.getInstance().get(EventProvider.class), getArguments().getInt("incrowd.defines.EXTRA_MENU_ID"), getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID"));
        } else {
            return new EventSingleItemPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), mArgsMenu, mArgsItem);
        }
    }

    /**
     * Static, unlike the other two nested presenters, which are inner classes and keep a reference
     * to this fragment.
     */
    protected static class EventSearchDetailPresenter extends ItemSearchDetailPresenter<Event, EventProvider> implements EventDetailPresenter {
        public EventSearchDetailPresenter(MenuProvider menuProvider, EventProvider provider, int menuId, int id) {
            super(menuProvider, provider, menuId, id);
        }
    }

    protected class EventSingleItemPresenterImpl extends ItemSingleItemPresenter<Event, EventProvider> implements EventDetailPresenter {
        public EventSingleItemPresenterImpl(EventProvider provider, com.fendevo.android.core.model.Menu menu, Event item) {
            super(provider, menu, item);
        }
    }

    protected class EventDetailPresenterImpl extends ItemDetailPresenterImpl<Event, EventProvider> implements EventDetailPresenter {
        public EventDetailPresenterImpl(EventProvider provider, com.fendevo.android.core.model.Menu menu, Event item) {
            super(provider, menu, item);
        }
    }
}
