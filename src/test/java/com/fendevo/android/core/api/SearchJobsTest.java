package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.model.SearchResult;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SearchJobsTest extends SignedInJobTestBase {

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
    }

    @Test
    public void filteredSearchPagesThroughTheResults() throws Exception {
        SearchProvider provider = listenTo(SearchProvider.class);
        provider.setModelFilter(List.of("message"));
        provider.setMenuFilter(List.of(10));

        provider.search("the");
        runJobs();

        assertEquals("q=the&models=message&menus=10", server.state.lastRequests.get("GET whitelabel/1/search").query);
        SearchProvider.SearchResultUpdatedArgs first = lastUpdate(SearchProvider.SearchResultUpdatedArgs.class);
        assertEquals("the", first.getQuery());
        assertEquals(0, first.getPage());
        assertEquals(5, first.getResults().size());
        assertTrue(first.isMoreAvailable());

        provider.search("the", 1);
        runJobs();

        assertEquals("q=the&page=1&models=message&menus=10", server.state.lastRequests.get("GET whitelabel/1/search").query);
        SearchProvider.SearchResultUpdatedArgs second = lastUpdate(SearchProvider.SearchResultUpdatedArgs.class);
        assertEquals(1, second.getPage());
        assertFalse(second.isMoreAvailable());
        Set<Integer> ids = new TreeSet<>();
        for (SearchResult result : first.getResults()) {
            ids.add(result.getId());
        }
        for (SearchResult result : second.getResults()) {
            assertEquals("message", result.getIsa());
            assertEquals(10, (int) result.getMenuId());
            ids.add(result.getId());
        }
        assertEquals(Set.of(101, 102, 103, 104, 105, 106, 107), ids);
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
        assertEquals(5, args.getResults().size());
        assertTrue(args.isMoreAvailable());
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
}
