package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import apistub.StubState;

public class MediaStreamJobsTest extends SignedInJobTestBase {

    private static final int MENU = 15;
    private MediaStreamProvider mProvider;

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
        mProvider = listenTo(MediaStreamProvider.class);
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
        return items.isEmpty() ? null : items.get(0);
    }

    private boolean gapAfter(int id) {
        return !MediaStreamFetchRequests.getGapForId(app.getStorage(), MENU, id).fetch().isEmpty();
    }

    private void loadFirstPage() throws Exception {
        mProvider.loadNewerItems(MENU, null);
        runJobs();
    }

    @Test
    public void firstLoadStoresAPageWithItsPhotosAndAGapAfterTheLastItem() throws Exception {
        loadFirstPage();

        assertEquals(List.of(607, 606, 605, 604, 603), storedIds());
        assertTrue(gapAfter(603));
        assertTrue(stored(607).isFromCurrentUser());
        assertFalse(stored(606).isFromCurrentUser());
        List<MediaAttachment> photos = MediaStreamFetchRequests.getAttachmentsForItem(app.getStorage(), 607).fetch();
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getLinkUri().startsWith(server.apiUrl() + "attachment/"));
        assertTrue(updates.contains(UpdateArgs.EMPTY));
        assertEquals(app.getCurrentSession().getSessionToken(),
                server.state.lastRequests.get("GET menu/15/mediastream").headers.get("session-token"));
    }

    @Test
    public void olderAndNewerLoadsFillTheStreamAroundTheStoredItems() throws Exception {
        loadFirstPage();
        StubState.Post post = new StubState.Post();
        post.id = 608;
        post.menuId = MENU;
        post.userId = 2;
        post.message = "Posted meanwhile";
        post.created = post.modified = new Date();
        server.state.posts.add(post);

        mProvider.loadOlderItems(MENU, stored(603));
        runJobs();
        assertEquals("before=603", server.state.lastRequests.get("GET menu/15/mediastream").query);
        mProvider.loadNewerItems(MENU, stored(607));
        runJobs();

        assertEquals("since=607", server.state.lastRequests.get("GET menu/15/mediastream").query);
        assertEquals(List.of(608, 607, 606, 605, 604, 603, 602, 601), storedIds());
        assertFalse(gapAfter(603));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void likeStoresTheCountTheServerReturns() throws Exception {
        loadFirstPage();
        server.state.post(607).likes.add(2);

        mProvider.likeItem(stored(607));
        runJobs();

        assertEquals(List.of(2, 1), new ArrayList<>(server.state.post(607).likes));
        assertTrue(stored(607).getDidLike());
        assertEquals(2, (int) stored(607).getLikeCount());

        mProvider.likeItem(stored(607));
        runJobs();

        assertFalse(stored(607).getDidLike());
        assertEquals(1, (int) stored(607).getLikeCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void likersReachTheListenerByAlias() throws Exception {
        loadFirstPage();

        mProvider.loadLikersForItem(stored(604));
        runJobs();

        assertEquals(List.of("Alice A.", "Bob"),
                lastUpdate(MediaStreamProvider.MediaItemLikersUpdatedArgs.class).getLikers());
    }

    @Test
    public void deletingOwnPostRemovesItOnTheServerAndFromStorage() throws Exception {
        loadFirstPage();

        mProvider.deleteItem(stored(607));
        runJobs();

        assertNull(server.state.post(607));
        assertEquals(List.of(606, 605, 604, 603), storedIds());
        assertTrue(MediaStreamFetchRequests.getAttachmentsForItem(app.getStorage(), 607).fetch().isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void postSendsTextAndPhotoAndStoresTheNewPost() throws Exception {
        loadFirstPage();
        File photo = new File(app.getCacheDir(), "images/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/api-server/files/photo.jpg").toPath(), photo.toPath());
        Uri uri = FileProvider.getUriForFile(app, LibraryApp.getGlobals().getFileProvider(), photo);

        mProvider.postItem(MENU, "Hello #team", uri);
        runJobs();

        StubState.Request request = server.state.lastRequests.get("POST menu/15/mediastream");
        assertEquals("Hello #team", request.parts.get("message"));
        assertEquals("file:IMG_1.jpg", request.parts.get("media"));
        StubState.Post post = server.state.post(608);
        assertEquals(1, post.userId);
        assertEquals("image/jpeg", server.state.files.get(post.media.get(0)).mime);
        MediaItem posted = lastUpdate(MediaStreamProvider.MediaStreamItemPostedArgs.class).getPostedItem();
        assertEquals(608, (int) posted.getObjectId());
        assertEquals("Hello #team", stored(608).getMessage());
        assertEquals(1, MediaStreamFetchRequests.getAttachmentsForItem(app.getStorage(), 608).fetch().size());
        assertEquals("since=607&before=608", server.state.lastRequests.get("GET menu/15/mediastream").query);
    }

    @Test
    public void syncLikesStoresTheServersLikeState() throws Exception {
        loadFirstPage();
        server.state.post(607).likes.add(2);
        server.state.post(604).likes.remove(1);

        mProvider.syncLikesForItems(List.of(stored(607), stored(604)));
        runJobs();

        assertEquals("q=607,604", server.state.lastRequests.get("GET menu/15/mediastream/likes").query);
        assertEquals(1, (int) stored(607).getLikeCount());
        assertFalse(stored(607).getDidLike());
        assertEquals(1, (int) stored(604).getLikeCount());
        assertFalse(stored(604).getDidLike());
    }

    @Test
    public void itemDetailReachesTheListenerWithItsPhoto() throws Exception {
        mProvider.loadItem(MENU, 604);
        runJobs();

        MediaItem item = (MediaItem) lastUpdate(ObjectUpdatedArgs.class).get();
        assertEquals("Team lunch #team", item.getMessage());
        assertEquals(2, (int) item.getLikeCount());
        assertTrue(item.getDidLike());
        assertEquals(1, item.getAttachments().size());
        assertTrue(storedIds().isEmpty());
    }

    @Test
    public void hashtagStreamHandsTheTaggedPostsToTheListener() throws Exception {
        MediaStreamFilteredProvider filtered = listenTo(MediaStreamFilteredProvider.class);
        filtered.setFilter("team");

        filtered.loadNewerItems(MENU, null);
        runJobs();

        assertEquals("h=team", server.state.lastRequests.get("GET menu/15/mediastream").query);
        MediaStreamFilteredProvider.MediaStreamFilteredGetArgs args =
                lastUpdate(MediaStreamFilteredProvider.MediaStreamFilteredGetArgs.class);
        assertEquals("team", args.getFilter());
        List<Integer> ids = new ArrayList<>();
        for (MediaItem item : args.getItems()) {
            ids.add(item.getObjectId());
        }
        assertEquals(List.of(607, 604, 602), ids);
        assertEquals(1, args.getItems().get(0).getAttachments().size());
        assertTrue(storedIds().isEmpty());
    }
}
