package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.SearchResult;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Set;

public class UnreadJobsTest extends JobTestCase {

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
    }

    private Menu news() {
        return MenuFetchRequests.getMenuForId(app.getStorage(), 10).fetch().get(0);
    }

    @Test
    public void unreadResultsGoToTheUnreadProviderOnly() throws Exception {
        server.state.flags(1, 107).markedAsRead = true;
        UnreadProvider unread = listenTo(UnreadProvider.class);

        unread.load();
        runJobs();

        assertTrue(server.state.lastRequests.get("GET whitelabel/1/search").query
                .startsWith("unread&models=message%2Cevent%2Ccontact"));
        SearchProvider.SearchResultUpdatedArgs args = lastUpdate(SearchProvider.SearchResultUpdatedArgs.class);
        assertEquals(server.state.items.size() - 1, args.getResults().size());
        assertFalse(args.isMoreAvailable());
        for (SearchResult result : args.getResults()) {
            assertTrue(Set.of("message", "event").contains(result.getIsa()));
            assertTrue(107 != result.getId());
        }

        updates.clear();
        listenTo(SearchProvider.class);
        unread.load();
        runJobs();
        assertEquals(1, updates.size());
    }

    @Test
    public void markAllAsReadMakesTheMenusRefresh() throws Exception {
        app.getDataProviderHolder().get(MenuProvider.class).loadMenus();
        runJobs();
        app.getDataProviderHolder().get(MessageProvider.class).loadNewItemsForMenu(10);
        runJobs();
        assertFalse(news().shouldUpdateMenu());
        listenTo(MenuProvider.class);

        app.getDataProviderHolder().get(UnreadProvider.class).markAllAsRead();
        runJobs();

        assertTrue(news().shouldUpdateMenu());
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
        assertTrue(errors.isEmpty());
    }
}
