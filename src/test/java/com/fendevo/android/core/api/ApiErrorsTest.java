package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.android.core.ui.activities.SidebarActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import apistub.StubState;

public class ApiErrorsTest extends SignedInJobTestBase {

    @Test
    public void wrongPasswordReachesTheLoginScreenWithTheServersCode() throws Exception {
        List<Object> screenCalls = new ArrayList<>();
        AuthLoginHandler handler = new AuthLoginHandler();
        handler.start(app, new AuthLoginHandler.AuthLoginScreen() {
            @Override
            public void onSuccess(User user) {
                screenCalls.add(user);
            }

            @Override
            public void setIsBusy(boolean isBusy) {
            }

            @Override
            public void onError(IncrowdException e) {
                screenCalls.add(e);
            }
        });
        User user = new User("alice");
        user.setPassword("wrong-pass");

        handler.login(user);
        runJobs();

        assertEquals(-4003, ((IncrowdException) screenCalls.get(0)).getCode());
        assertEquals(1, screenCalls.size());
        assertFalse(handler.isBusy());
        assertTrue(server.state.sessions.isEmpty());
        assertNull(app.getCurrentSession());
        assertNull(app.getStorage());
    }

    @Test
    public void expiredSessionSendsTheContentScreenBackToLogin() throws Exception {
        assertTrue(login("alice", "alice-pass") instanceof SidebarActivity);
        while (null != shadowOf(app).getNextStartedActivity()) {
            // drops the starts of the login flow (LoadingActivity for a result) still listed
        }
        for (StubState.Session session : server.state.sessions.values()) {
            session.expiry = new Date(System.currentTimeMillis() - 60_000);
        }
        LinkProvider provider = listenTo(LinkProvider.class);

        provider.loadLinksForMenu(14);
        runJobs();

        String token = server.state.lastRequests.get("GET menu/14/link").headers.get("session-token");
        assertTrue(server.state.sessions.get(token).expiry.before(new Date()));
        assertTrue(errors.isEmpty());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void errorEnvelopeReachesTheListenerWithTheServersCode() throws Exception {
        signIn("alice", "alice-pass");
        MediaStreamProvider provider = listenTo(MediaStreamProvider.class);
        provider.loadNewerItems(15, null);
        runJobs();
        server.state.posts.remove(server.state.post(607));

        provider.deleteItem(MediaStreamFetchRequests.getItemForId(app.getStorage(), 607).fetch().get(0));
        runJobs();

        assertEquals(1, errors.size());
        assertEquals(-4008, errors.get(0).getCode());
        List<MediaItem> kept = MediaStreamFetchRequests.getItemForId(app.getStorage(), 607).fetch();
        assertEquals(1, kept.size());
    }
}
