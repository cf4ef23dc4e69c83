package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Session;

import org.junit.Test;

import java.util.List;

public class SessionJobsTest extends JobTestCase {

    @Test
    public void loginOpensTheStorageAndSetsTheSession() throws Exception {
        listenTo(SessionProvider.class);
        signIn("alice", "alice-pass");

        Session session = app.getCurrentSession();
        assertNotNull(app.getStorage());
        assertTrue(session.isValid());
        assertEquals(Integer.valueOf(1), session.getUserId());
        assertEquals(1, server.state.sessions.get(session.getSessionToken()).userId);
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
        assertTrue(errors.isEmpty());
    }
}
