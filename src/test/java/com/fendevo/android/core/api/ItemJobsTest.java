/*
 * Tests message and event loading against the stub server; each test first signs in and puts a
 * listener on MessageProvider. A refresh fetches only changed messages, events dated more than a
 * month ago are dropped when stored, and a flag sync writes the server's read flags into storage.
 */
package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Message;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemJobsTest extends JobTestCase {

    /**
     * Menu id of the news messages most tests load.
     */
    private static final int NEWS = 10;

    private MessageProvider mMessages;

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
        mMessages = listenTo(MessageProvider.class);
    }

    private static List<String> titles(List<? extends Item> items) {
        List<String> titles = new ArrayList<>();
        for (Item item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Returns the stored message with this id; fails with IndexOutOfBoundsException if the message
     * was not stored.
     */
    private Message message(int id) {
        return MessageFetchRequests.getItemForId(id, app.getStorage()).fetch().get(0);
    }

    private void loadNews() throws Exception {
        mMessages.loadNewItemsForMenu(NEWS);
        runJobs();
    }

    @Test
    public void refreshAsksOnlyForChangedMessages() throws Exception {
        loadNews();
        server.state.item(105).title = "Quarterly results (corrected)";
        server.state.item(105).modified = new Date();

        // The second load runs with data already stored, so it goes out as a delta and must update
        // item 105 in place without adding a row.
        loadNews();

        assertTrue(server.state.lastRequests.get("GET menu/10/message").query.startsWith("modified_since="));
        assertEquals("Quarterly results (corrected)", message(105).getTitle());
        assertEquals(5, MessageFetchRequests.getItemsForMenu(app.getStorage(), NEWS).fetch().size());
    }

    @Test
    public void eventsOlderThanAMonthAreNotStored() throws Exception {
        // Dates the event 40 days back, past the month cutoff. 40 × 86,400,000 ms is
        // 3,456,000,000, which is beyond int range, hence the long literal.
        server.state.item(203).date = new Date(System.currentTimeMillis() - 40 * 86400000L);
        EventProvider events = listenTo(EventProvider.class);

        events.loadNewItemsForMenu(11);
        runJobs();

        assertEquals(List.of("Yearly meeting", "Open day"),
                titles(EventFetchRequests.getItemsForMenu(app.getStorage(), 11).fetch()));
        // Exactly one empty update arrives: the event load notifies once, and the dropped event
        // raises no error.
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void flagSyncStoresTheServerFlags() throws Exception {
        loadNews();
        server.state.flags(1, 104).markedAsRead = true;
        server.state.flags(1, 104).modified = new Date();

        mMessages.syncItemFlagsForMenu(NEWS);
        runJobs();

        assertTrue(message(104).getFlagMarkedAsRead());
        // Message 103 must hold a stored false rather than null, so the flag is written as a value
        // even where it is not set.
        assertEquals(Boolean.FALSE, message(103).getFlagMarkedAsRead());
    }
}
