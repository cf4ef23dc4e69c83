package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.model.Menu;

import org.junit.Test;

import java.util.List;

import apistub.StubState;

public class MarkAllAsReadJobTest extends JobTestCase {

    private Menu news() {
        return MenuFetchRequests.getMenuForId(storage(), 10).fetch().get(0);
    }

    @Test
    public void markAllAsReadSetsTheServerFlagsAndRefreshesTheMenus() throws Exception {
        loginAs("alice", "alice-pass");
        app.getDataProviderHolder().get(MenuProvider.class).loadMenus();
        runJobs();
        app.getDataProviderHolder().get(MessageProvider.class).loadNewItemsForMenu(10);
        runJobs();
        finishFetches();
        assertFalse(news().shouldUpdateMenu());
        listen(MenuProvider.class);

        app.getDataProviderHolder().get(UnreadProvider.class).markAllAsRead();
        runJobs();
        finishFetches();

        for (StubState.Item item : server.state.items) {
            assertTrue("item " + item.id, server.state.flags(1, item.id).markedAsRead);
        }
        assertTrue(news().shouldUpdateMenu());
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
    }
}
