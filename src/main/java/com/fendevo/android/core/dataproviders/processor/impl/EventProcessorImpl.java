/*
 * Prunes events before the shared item processing. It computes a cutoff 31 days back and deletes
 * stored events for the menu that are undated or older than the cutoff. It then drops such events
 * from the incoming list and hands the rest to ItemProcessorImpl.processItems.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.api.responsemodels.EventApiResponses;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.model.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class EventProcessorImpl extends ItemProcessorImpl<Event, EventApiResponses.EventJson> implements EventProcessor {

    @Override
    @NonNull
    protected List<Event> getItemsForIds(Set<Integer> ids, CDICStorage storage) {
        return CollectionUtils.nullSafe(EventFetchRequests.getItemsForIds(ids, getStorage()).fetch());
    }

    @Override
    protected Class<? extends ItemProvider> getProvider() {
        return EventProvider.class;
    }

    @Override
    public void processItems(Integer menuId, Integer sourceId, List<EventApiResponses.EventJson> jsons, boolean isFullFeed) {
        if(!isStarted()) {
            return;
        }

        // Delete all events older than one month ago
        Date minDate;
        Calendar calendar = DateTimeUtils.calendar;
        // setTime resets the calendar to now before the day is shifted, since the same Calendar
        // object is reused from DateTimeUtils.
        calendar.setTime(new Date());
        // Sets the day-of-month to 31 less than today's and relies on the Calendar resolving
        // out-of-range day values, e.g. on the 15th the field becomes -16, which falls in an
        // earlier month; the time of day is kept.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-31);

        minDate = calendar.getTime();

        /////////// Filter out any existing events older than 1 month ago
        {
            // This deletion runs outside the transaction that super.processItems opens later, and
            // covers every stored event of the menu, not only ids in this batch.
            List<Event> old = EventFetchRequests.getItemsForMenu(getStorage(), menuId).fetch();
            List<Event> toDelete = new ArrayList<>();

            for (Event event : old) {
                if (event.getDate() == null || event.getDate().before(minDate)) {
                    toDelete.add(event);
                }
            }
            getStorage().delete(toDelete);
        }

        //// Filter out any new events older than 1 month ago
        for(int i = jsons.size()-1; i >= 0; i--) {
            EventApiResponses.EventJson event = jsons.get(i);

            if(null == event.date || event.date.before(minDate)) {
                jsons.remove(i);
            }
        }

        super.processItems(menuId, sourceId, jsons, isFullFeed);
    }
}
