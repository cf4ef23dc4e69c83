/*
 * Tests the media stream provider against the stub server. Each test starts signed in, with a
 * listener on MediaStreamProvider and a first load of newer items for menu 15 already run. It then
 * checks the stored page, a like sync, or an error reply on delete.
 */
package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamJobsTest extends JobTestCase {

    private static final int MENU = 15;
    private MediaStreamProvider mProvider;

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
        mProvider = listenTo(MediaStreamProvider.class);
        // This load in setup stores the first page for every test, so each test starts with items
        // 607 to 603 in storage.
        mProvider.loadNewerItems(MENU, null);
        runJobs();
    }

    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        for (MediaItem item : MediaStreamFetchRequests.getItemsForMenu(app.getStorage(), MENU).fetch()) {
            ids.add(item.getObjectId());
        }
        return ids;
    }

    private MediaItem stored(int id) {
        List<MediaItem> items = MediaStreamFetchRequests.getItemForId(app.getStorage(), id).fetch();
        // Returns null instead of throwing when nothing is stored, so a test can assert that an
        // item is still present.
        return items.isEmpty() ? null : items.get(0);
    }

    @Test
    public void firstLoadStoresAPageWithItsPhotosAndAGapAfterTheLastItem() throws Exception {
        // Newest first, five items, with a gap record stored at 603, the last item of the page.
        assertEquals(List.of(607, 606, 605, 604, 603), storedIds());
        assertFalse(MediaStreamFetchRequests.getGapForId(app.getStorage(), MENU, 603).fetch().isEmpty());
        assertTrue(stored(607).isFromCurrentUser());
        assertFalse(stored(606).isFromCurrentUser());
        List<MediaAttachment> photos = MediaStreamFetchRequests.getAttachmentsForItem(app.getStorage(), 607).fetch();
        assertEquals(1, photos.size());
        // Photo links are absolute URLs built on the stub server's API URL.
        assertTrue(photos.get(0).getLinkUri().startsWith(server.apiUrl() + "attachment/"));
        assertTrue(updates.contains(UpdateArgs.EMPTY));
        assertEquals(app.getCurrentSession().getSessionToken(),
                server.state.lastRequests.get("GET menu/15/mediastream").headers.get("session-token"));
    }

    @Test
    public void syncLikesStoresTheServersLikeState() throws Exception {
        server.state.post(607).likes.add(2);
        server.state.post(604).likes.remove(1);

        // The ids go into the query in the order of the given list.
        mProvider.syncLikesForItems(List.of(stored(607), stored(604)));
        runJobs();

        assertEquals("q=607,604", server.state.lastRequests.get("GET menu/15/mediastream/likes").query);
        // The stored like counts and did-like flags must match the stub after the changes made
        // above.
        assertEquals(1, (int) stored(607).getLikeCount());
        assertFalse(stored(607).getDidLike());
        assertEquals(1, (int) stored(604).getLikeCount());
        assertFalse(stored(604).getDidLike());
    }

    @Test
    public void anErrorEnvelopeReachesTheListenerWithTheServersCode() throws Exception {
        // With the post gone from the stub, the delete gets an error reply. Its code reaches the
        // listener as the exception's code, and the stored item stays.
        server.state.posts.remove(server.state.post(607));

        mProvider.deleteItem(stored(607));
        runJobs();

        assertEquals(1, errors.size());
        assertEquals(-4008, errors.get(0).getCode());
        assertNotNull(stored(607));
    }
}
