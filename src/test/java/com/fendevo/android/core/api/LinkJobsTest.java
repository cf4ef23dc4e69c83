/*
 * Tests link loading and the two link detail presenters against the stub server; each test first
 * signs in and puts a listener on LinkProvider. A fake LinkDetailScreen records each open and
 * loading call as a string, so a test can assert the exact sequence a presenter drove. The tests
 * cover a full and then a delta load of menu 14, a search detail that opens outside the app, and a
 * resolvable link that opens its resolved URL again on every attach.
 */
package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.presenters.impl.LinkDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.LinkSearchDetailPresenter;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LinkJobsTest extends JobTestCase {

    /** What the link screen was told to show, one entry per call. */
    private final List<String> mShown = new ArrayList<>();

    private final LinkDetailScreen mScreen = new LinkDetailScreen() {
        @Override
        public void showLinkIntern(String url) {
            // Entries are prefixed "intern" or "extern", so one list records which open method was
            // chosen and with which URL.
            mShown.add("intern " + url);
        }

        @Override
        public void showLinkExtern(String url) {
            mShown.add("extern " + url);
        }

        @Override
        public void showLoading(boolean showLoading) {
            // Records "loading" for both true and false, so the list shows that the call happened,
            // not the value it was given.
            mShown.add("loading");
        }

        // The remaining screen methods are not under test and do nothing; errors go into the
        // shared errors list.
        @Override
        public void showContent() {
        }

        @Override
        public void setContent(Link content) {
        }

        @Override
        public void startFragment(Intent callingIntent) {
        }

        @Override
        public void onError(IncrowdException e) {
            errors.add(e);
        }
    };

    private LinkProvider mProvider;

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
        mProvider = listenTo(LinkProvider.class);
    }

    /**
     * Titles of menu 14's stored links, in the order the fetch request returns them.
     */
    private List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (Link link : LinkFetchRequests.getLinksForMenu(app.getStorage(), 14).fetch()) {
            titles.add(link.getTitle());
        }
        return titles;
    }

    @Test
    public void linksOfAMenuAreStoredThenRefreshedWithTheChangesOnly() throws Exception {
        mProvider.loadLinksForMenu(14);
        runJobs();

        assertEquals("count=50", server.state.lastRequests.get("GET menu/14/link").query);
        assertEquals(List.of("Staff portal", "Organisation website"), storedTitles());
        assertTrue(updates.contains(UpdateArgs.EMPTY));

        // Renames the second link in the stub list and stamps it as modified before the refresh.
        server.state.links.get(1).title = "Website";
        server.state.links.get(1).modified = new Date();
        mProvider.loadLinksForMenu(14);
        runJobs();

        assertTrue(server.state.lastRequests.get("GET menu/14/link").query.contains("modified_since="));
        assertEquals(List.of("Staff portal", "Website"), storedTitles());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void linkDetailFromSearchOpensAnExternalLinkOutside() throws Exception {
        // The search presenter gets the menu and link ids instead of a Link, so it has to fetch
        // link 502 itself.
        LinkSearchDetailPresenter presenter = new LinkSearchDetailPresenter(
                DataProviderHolder.getInstance().get(MenuProvider.class), mProvider, 14, 502);

        presenter.attachScreen(mScreen);
        runJobs();

        assertTrue(server.state.lastRequests.containsKey("GET menu/14/link/502"));
        // Only the last entry is checked, so any loading entries before it do not matter.
        assertEquals("extern https://www.example.org/", mShown.get(mShown.size() - 1));
        assertEquals("Organisation website", presenter.getLink().getTitle());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void resolvableLinkOpensItsResolvedUrlInsideEachTimeItsScreenShows() throws Exception {
        mProvider.loadLinksForMenu(14);
        runJobs();
        Link portal = LinkFetchRequests.getLinkForId(501, app.getStorage()).fetch().get(0);
        // Built from the stored Link, with null as its second argument; the resolve request is
        // checked after the screen is attached.
        LinkDetailPresenterImpl presenter = new LinkDetailPresenterImpl(mProvider, null, portal);

        presenter.attachScreen(mScreen);
        runJobs();

        // The resolve fetch asks for only the url field of link 501.
        assertEquals("resolve_url&fields=url", server.state.lastRequests.get("GET menu/14/link/501").query);
        String resolved = "intern https://portal.example.org/staff?user=alice&id=1";
        assertEquals(List.of("loading", resolved), mShown);

        // Detach, clear the record and attach again: the same sequence of a loading call and then
        // the resolved URL must repeat in full.
        presenter.detachScreen();
        mShown.clear();
        presenter.attachScreen(mScreen);
        runJobs();

        assertEquals(List.of("loading", resolved), mShown);
        assertTrue(errors.isEmpty());
    }
}
