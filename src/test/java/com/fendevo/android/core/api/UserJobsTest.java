package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;

import org.junit.Test;

import java.util.List;

public class UserJobsTest extends JobTestCase {

    @Test
    public void loadCurrentUserReadsTheUserFromTheServer() throws Exception {
        signIn("alice", "alice-pass");
        UserProvider provider = listenTo(UserProvider.class);
        server.state.user(1).alias = "Alice Anders";

        provider.loadCurrentUser();
        runJobs();

        assertEquals("Alice Anders", provider.getCurrentUser().getAlias());
        assertEquals("Communications", provider.getCurrentUser().extraForKey("department"));
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
        assertTrue(errors.isEmpty());
    }
}
