package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Session;

import org.junit.Test;

import java.util.List;

public class SessionJobsTest extends JobTestCase {

    @Test
    public void loginOpensTheStorageAndSetsTheSession() throws Exception {
        listen(SessionProvider.class);
        loginAs("alice", "alice-pass");

        Session session = app.getCurrentSession();
        assertNotNull(storage());
        assertTrue(session.isValid());
        assertEquals(Integer.valueOf(1), session.getUserId());
        assertEquals(1, server.state.sessions.get(session.getSessionToken()).userId);
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
    }

    @Test
    public void logoutDeletesTheSessionOnTheServer() throws Exception {
        loginAs("alice", "alice-pass");
        String token = app.getCurrentSession().getSessionToken();
        listen(SessionProvider.class);

        app.logout();
        runJobs();

        assertFalse(server.state.sessions.containsKey(token));
        assertNull(app.getCurrentSession());
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
    }
}
