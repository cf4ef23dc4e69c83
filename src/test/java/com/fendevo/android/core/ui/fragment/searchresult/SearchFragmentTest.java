/*
 * Checks search in two scopes. The global search from the sidebar names every searchable model in
 * its request and pages the results. The search started from the contacts menu is limited to
 * contacts and that menu. Each test compares the request query, the listed titles with their
 * section labels, the icon chosen for each result's model, and checks that tapping a result opens
 * the matching detail screen.
 */
package com.fendevo.android.core.ui.fragment.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.fendevo.android.core.ui.fragment.extras.ContactDetailsFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;

import org.junit.Test;

public class SearchFragmentTest extends ScreenTestCase {

    @Test
    public void globalSearchShowsPagedResultsWithIconsAndOpensOne() throws Exception {
        SidebarActivity sidebar = login("alice", "alice-pass");
        openSidebar(sidebar, 17);
        ListView list = search(sidebar, "team").getView().findViewById(R.id.list);

        // 6 hits: the first page of 5, then page 1 asked for by the list's scroll listener
        assertEquals("q=team&page=1&models=message%2Cevent%2Ccontact%2Clocation%2Cmediastream%2Clink",
                server.state.lastRequests.get("GET whitelabel/1/search").query);
        // Six rows means the first page of five and the second page were merged into one adapter.
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(screenText(list).startsWith("Ready for tomorrow #team\nPhotos\nNew team member\nTeam news\n"));
        // Icons are compared by the drawable resource they were created from, so the first result
        // must be a media stream post and the second a message.
        assertEquals(R.drawable.icon_search_mediastream, iconOf(list.getChildAt(0)));
        assertEquals(R.drawable.icon_search_message, iconOf(list.getChildAt(1)));

        assertTrue(tapRow(sidebar, "New team member") instanceof MessageDetailFragment);
        assertTrue(screenText(sidebar).contains("New team member"));
        // Opening the result requests item 302 from menu 24 on the server.
        assertTrue(server.state.lastRequests.containsKey("GET menu/24/item/302"));
    }

    @Test
    public void searchInContactsFindsTheMenusContactsAndOpensOne() throws Exception {
        SidebarActivity sidebar = login("alice", "alice-pass");
        openSidebar(sidebar, 12);
        // The search action is the one in the contacts screen's menu, which is why the query
        // carries models=contact and menus=12 and no page parameter.
        shadowOf(sidebar).clickMenuItem(R.id.action_search);
        runJobs();
        ListView list = search(sidebar, "bob").getView().findViewById(R.id.list);

        assertEquals("q=bob&models=contact&menus=12", server.state.lastRequests.get("GET whitelabel/1/search").query);
        assertEquals("Bob\nPeople\n", screenText(list));
        assertEquals(R.drawable.icon_search_contact, iconOf(list.getChildAt(0)));

        assertTrue(tapRow(sidebar, "Bob") instanceof ContactDetailsFragment);
        assertTrue(screenText(sidebar).contains("Bob\nContact\nDepartment\nOperations\nE-mail\nbob@example.org\n"));
    }

    /**
     * Resolves a row's thumbnail to the resource id its drawable was created from, read through
     * the Robolectric shadow.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
    }
}
