/*
 * Verifies the sidebar's unread view. It issues a search whose query starts with unread, and it
 * keeps loading until every server item is listed, even though there are more items than fit in
 * one page. After mark-all-read, the list is empty and shows its empty message, and every item is
 * flagged read for user 1 on the server.
 */
package com.fendevo.android.core.ui.fragment.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.adapters.SearchResultAdapter;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class UnreadResultFragmentTest extends ScreenTestCase {

    @Test
    public void sidebarUnreadListsTheUnreadItemsAndMarksAllAsRead() throws Exception {
        SidebarActivity sidebar = login("alice", "alice-pass");
        openSidebar(sidebar, R.id.sidebar_unread);

        ListView list = sidebar.findViewById(R.id.list);
        assertTrue(server.state.lastRequests.get("GET whitelabel/1/search").query.startsWith("unread&"));
        // This guards the test's premise: with more items than a page holds, a full count proves
        // that more pages were fetched.
        assertTrue(server.state.items.size() > server.state.settings.pageSize);
        assertEquals(server.state.items.size(), list.getAdapter().getCount());
        assertTrue(screenText(list).startsWith("Summer party\nNews\nVolunteers wanted\nNews\n"));
        Set<Integer> listed = new HashSet<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Ids are collected from the adapter's items rather than from screen text, so two
            // items with the same title cannot hide a missing one.
            listed.add(((SearchResultAdapter<?>) list.getAdapter()).getItem(position).getContent().getId());
        }
        assertTrue(server.state.items.stream().allMatch(item -> listed.contains(item.id)));

        shadowOf(sidebar).clickMenuItem(R.id.action_mark_all_read);
        runJobs();
        // The adapter is emptied in place, so the list reference taken earlier already shows zero
        // rows.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(screenText(sidebar).contains("No unread items."));
        assertTrue(server.state.items.stream().allMatch(item -> server.state.flags(1, item.id).markedAsRead));
    }
}
