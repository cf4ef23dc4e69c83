/*
 * Groups the event versions of the generic item API jobs. Each nested class plugs in two things:
 * the event processor taken from DataProcessorHolder, and event lookups in local storage. It pairs
 * these with one of the abstract item jobs, which builds the request, parses the reply and passes
 * it to that processor. The list job asks storage for the menu's last modified event so it can
 * request only changes. The social count, mark-as-read and flags jobs look events up by id, and
 * the flags job works out its own last flags change date.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.EventApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.model.Event;

import java.util.Date;

public class EventJobs {

    /**
     * Private, so no instance of the holder class can be created outside it; only the nested
     * static classes are meant to be instantiated.
     */
    private EventJobs() {
    }

    /**
     * Event list job: fixes the item, JSON and response types of ItemsGetJob to their event forms
     * and supplies the event-specific path.
     */
    public static class EventsGetJob extends ItemsGetJob<Event, EventApiResponses.EventJson, EventApiResponses.EventGetResponse> {

        public EventsGetJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
            super(jobManager, jobId, jobIntent);
        }

        @Override
        protected String getPath() {
            // Builds the list path from the menu id extra, e.g. menu id 7 gives "menu/7/event". A
            // missing extra falls back to -1 and gives "menu/-1/event". Unlike the generic item
            // paths, it uses an event segment.
            return new StringBuilder()
                    .append("menu/")
                    .append(getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1))
                    .append("/event")
                    .toString();
        }

        @Override
        protected TypeReference<EventApiResponses.EventGetResponse> getTypeReference() {
            return new TypeReference<EventApiResponses.EventGetResponse>() { };
        }

        @Override
        protected EventProcessor getProcessor() {
            // The processor is looked up in the shared holder on every call, and every event job
            // here asks for the same EventProcessor class.
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }

        @Override
        protected Event getLastModifiedItemForMenu(Integer menuId) {
            // Keeps the first row of the stored last-modified query for this menu;
            // ItemsGetJob.getOptions treats a null result as no stored item and sends no
            // modified_since option.
            return CollectionUtils.first(EventFetchRequests
                    .getLastModifiedItemForMenu(menuId, getStorage())
                    .fetch());
        }
    }

    /**
     * Single event details: the path and result handling come from ItemDetailsGetJob, and only the
     * response type and processor are event-specific.
     */
    public static class EventDetailsGetJob extends ItemDetailsGetJob<EventApiResponses.EventJson, EventApiResponses.EventDetailGetResponse> {
        public EventDetailsGetJob(APIService apiService, int jobId, Intent jobIntent) {
            super(apiService, jobId, jobIntent);
        }

        @Override
        protected TypeReference<EventApiResponses.EventDetailGetResponse> getTypeReference() {
            return new TypeReference<EventApiResponses.EventDetailGetResponse>() { };
        }

        @Override
        protected EventProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }
    }

    public static class EventSocialCountJob extends ItemSocialCountJob<Event> {

        public EventSocialCountJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
            super(jobManager, jobId, jobIntent);
        }

        @Override
        protected EventProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }

        @Override
        protected Event getItem(Integer itemId) {
            // Looks the event up by id in local storage and keeps the first row of the fetch.
            return CollectionUtils.first(EventFetchRequests
                    .getItemForId(itemId, getStorage())
                    .fetch());
        }
    }

    public static class MarkEventAsReadJob extends ItemMarkAsReadJob<Event> {

        public MarkEventAsReadJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
            super(jobManager, jobId, jobIntent);
        }

        @Override
        protected EventProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }

        @Override
        protected Event getItem(Integer itemId) {
            // Same id lookup as in the social count job.
            return CollectionUtils.first(EventFetchRequests
                    .getItemForId(itemId, getStorage())
                    .fetch());
        }
    }

    public static class EventItemFlagsSyncJob extends ItemFlagsSyncJob<Event> {
        public EventItemFlagsSyncJob(ServiceJob.ServiceJobManager jobManager, int jobId, Intent jobIntent) {
            super(jobManager, jobId, jobIntent);
        }

        @Override
        protected EventProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(EventProcessor.class);
        }

        @Override
        protected Event getItem(Integer itemId) {
            return CollectionUtils.first(EventFetchRequests
                    .getItemForId(itemId, getStorage())
                    .fetch());
        }

        @Override
        protected Date getModifiedSince(int menuId) {
            final Date modifiedSince;
            // Picks one event of this menu, skipping rows whose status is -1, by sorting on
            // flagsModified and limiting the fetch to one row. Its flags modified date becomes the
            // modified_since value; with no such event null is returned, so getOptions sends no
            // option.
            final Event lastFetchedEvent = CollectionUtils.first(new FetchRequest.Builder<>(Event.class,
                    getStorage())
                            .setPredicate("menuId = ? AND status != -1",
                                    String.valueOf(menuId))
                            .addSortDescriptor(new SortDescriptor("flagsModified", 1))
                            .setFetchLimit(1)
                            .build()
                            .fetch()
            );
            // The null check avoids calling getFlagsModified when the fetch found nothing.
            if (lastFetchedEvent != null) {
                modifiedSince = lastFetchedEvent.getFlagsModified();
            } else {
                modifiedSince = null;
            }
            return modifiedSince;
        }
    }
}
