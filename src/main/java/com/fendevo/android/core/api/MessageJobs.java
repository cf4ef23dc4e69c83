/*
 * Groups the message jobs as nested subclasses of generic item jobs. Each subclass supplies only
 * the message-specific parts: how messages are found in local storage, which processor gets the
 * results and, for the list and details jobs, the response type. Every nested job gets the same
 * MessageProcessor from DataProcessorHolder. Local lookups run a MessageFetchRequests query or a
 * FetchRequest on the job's storage and take the first result. The outer class only holds these
 * jobs and cannot be created.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MessageApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.model.Message;

import java.util.Date;

public class MessageJobs {

    private MessageJobs() {
    }


    /**
     * Supplies the path, response type, last-modified lookup and processor that ItemsGetJob works
     * with for messages.
     */
    public static class MessagesGetJob extends ItemsGetJob<Message, MessageApiResponses.MessageJson, MessageApiResponses.MessageGetResponse> {


        public MessagesGetJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
            super(manager, remoteId, intent);
        }


        @Override
        protected String getPath() {
            // The path takes the menu id from the intent extra, giving menu/-1/message when the
            // extra is absent.
            return "menu/" + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1) + "/message";
        }



        @Override
        protected TypeReference<MessageApiResponses.MessageGetResponse> getTypeReference() {
            return new TypeReference<MessageApiResponses.MessageGetResponse>() {};
        }
        @Override
        protected Message getLastModifiedItemForMenu(Integer menuId) {
            // Takes the first message returned by the last-modified query for this menu from local
            // storage.
            return CollectionUtils.first(MessageFetchRequests.getLastModifiedItemForMenu(menuId, getStorage()).fetch());
        }

        @Override
        protected MessageProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }




    /**
     * Only the response type and the processor are message-specific in the details job.
     */
    public static class MessagesDetailsGetJob extends ItemDetailsGetJob<MessageApiResponses.MessageJson, MessageApiResponses.MessageDetailGetResponse> {



        public MessagesDetailsGetJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
            super(manager, remoteId, intent);
        }

        @Override
        protected TypeReference<MessageApiResponses.MessageDetailGetResponse> getTypeReference() {
            return new TypeReference<MessageApiResponses.MessageDetailGetResponse>() {};
        }


        @Override
        protected MessageProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }



    public static class MessageSocialCountJob extends ItemSocialCountJob<Message> {
        public MessageSocialCountJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
            super(manager, remoteId, intent);
        }

        @Override
        protected Message getItem(Integer localId) {
            // Turns a local id into the stored message by taking the first result of the id query.
            return CollectionUtils.first(MessageFetchRequests.getItemForId(localId, getStorage()).fetch());
        }

        @Override
        protected MessageProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }




    public static class MessageItemFlagsSyncJob extends ItemFlagsSyncJob<Message> {
        public MessageItemFlagsSyncJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
            super(manager, remoteId, intent);
        }

        @Override
        protected Message getItem(Integer localId) {

            return CollectionUtils.first(MessageFetchRequests.getItemForId(localId, getStorage()).fetch());

        }

        @Override
        protected Date getModifiedSince(int menuId) {
            // Picks one message of this menu whose status is not -1, sorted on flagsModified and
            // limited to a single row; that row's flagsModified date becomes the modified-since
            // value.
            Message message = CollectionUtils.first(new FetchRequest.Builder<>(Message.class, getStorage())
                    .setPredicate("menuId = ? AND status != -1", String.valueOf(menuId))
                    .addSortDescriptor(new SortDescriptor("flagsModified", 1))
                    .setFetchLimit(1)
                    .build()
                    .fetch());

            // When the menu has no matching message the result is null rather than a date.
            return null == message ? null : message.getFlagsModified();
        }

        @Override
        protected MessageProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }
    }

    public static class MarkMessageAsReadJob extends ItemMarkAsReadJob<Message> {
        public MarkMessageAsReadJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
            super(manager, remoteId, intent);
        }

        @Override
        protected Message getItem(Integer localId) {

            // Uses the same id lookup as the social count job, so both resolve a local id to the
            // same stored message.
            return CollectionUtils.first(MessageFetchRequests.getItemForId(localId, getStorage()).fetch());

        }


        @Override
        protected MessageProcessor getProcessor() {
            return DataProcessorHolder.getInstance().get(MessageProcessor.class);
        }

    }

}
