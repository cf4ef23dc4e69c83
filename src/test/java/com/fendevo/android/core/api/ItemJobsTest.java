package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Message;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemJobsTest extends JobTestCase {

    private static final int NEWS = 10;

    private MessageProvider mMessages;

    @Before
    public void logIn() throws Exception {
        loginAs("alice", "alice-pass");
        mMessages = listen(MessageProvider.class);
    }

    private List<String> messageTitles() {
        return titles(MessageFetchRequests.getItemsForMenu(storage(), NEWS).fetch());
    }

    private static List<String> titles(List<? extends Item> items) {
        List<String> titles = new ArrayList<>();
        for (Item item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private Message message(int id) {
        return MessageFetchRequests.getItemForId(id, storage()).fetch().get(0);
    }

    private void loadNews() throws Exception {
        mMessages.loadNewItemsForMenu(NEWS);
        runJobs();
    }

    @Test
    public void messagesLoadThenLoadMoreFetchesTheOlderPage() throws Exception {
        loadNews();
        assertEquals(List.of("Summer party", "Volunteers wanted", "Quarterly results", "Parking update",
                "New coffee machine"), messageTitles());
        assertEquals(List.of(UpdateArgs.EMPTY), updates);

        mMessages.loadMoreItemsForMenu(NEWS);
        finishFetches();
        runJobs();

        assertEquals("before=103", server.state.lastRequests.get("GET menu/10/message").query);
        assertEquals(7, messageTitles().size());
        assertEquals("Welcome to the new app", messageTitles().get(6));
        assertEquals(3, AttachmentFetchRequests.getAttachmentsForItemId(storage(), 101).fetch().size());
    }

    @Test
    public void refreshAsksOnlyForChangedMessages() throws Exception {
        loadNews();
        server.state.item(105).title = "Quarterly results (corrected)";
        server.state.item(105).modified = new Date();

        loadNews();

        assertTrue(server.state.lastRequests.get("GET menu/10/message").query.startsWith("modified_since="));
        assertEquals("Quarterly results (corrected)", message(105).getTitle());
        assertEquals(5, messageTitles().size());
    }

    @Test
    public void eventsOlderThanAMonthAreNotStored() throws Exception {
        server.state.item(201).date = new Date(System.currentTimeMillis() + 10 * 86400000L);
        server.state.item(202).date = new Date(System.currentTimeMillis() + 20 * 86400000L);
        EventProvider events = listen(EventProvider.class);

        events.loadNewItemsForMenu(11);
        runJobs();

        List<Event> stored = EventFetchRequests.getItemsForMenu(storage(), 11).fetch();
        assertEquals(List.of("Yearly meeting", "Open day"), titles(stored));
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
    }

    @Test
    public void openingAMessageSetsItsFlagsOnTheServer() throws Exception {
        loadNews();
        updates.clear();

        mMessages.markItemAsOpened(NEWS, 105);
        runJobs();

        assertTrue(server.state.flags(1, 105).opened);
        assertTrue(server.state.flags(1, 105).markedAsRead);
        assertTrue(message(105).getFlagOpened());
        assertTrue(message(105).getFlagMarkedAsRead());
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
    }

    @Test
    public void flagSyncStoresTheServerFlags() throws Exception {
        loadNews();
        server.state.flags(1, 104).markedAsRead = true;
        server.state.flags(1, 104).modified = new Date();

        mMessages.syncItemFlagsForMenu(NEWS);
        runJobs();

        assertTrue(message(104).getFlagMarkedAsRead());
        assertEquals(Boolean.FALSE, message(103).getFlagMarkedAsRead());
    }

    @Test
    public void socialCountIsUpdated() throws Exception {
        loadNews();
        server.state.item(103).socialCount = 8;

        mMessages.updateItemSocialCount(NEWS, 103);
        runJobs();

        assertEquals(Integer.valueOf(8), message(103).getSocialCount());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void itemDetailReachesTheListener() throws Exception {
        mMessages.loadItem(NEWS, 101);
        runJobs();

        Message detail = ((ObjectUpdatedArgs<Message>) updates.get(0)).get();
        assertEquals("Welcome to the new app", detail.getTitle());
        assertEquals(3, detail.getAttachments().size());
        assertEquals(Integer.valueOf(3), detail.getSocialCount());
    }
}
