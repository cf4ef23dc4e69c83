package com.fendevo.android.core.ui.fragment.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.extras.ContactDetailsFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.google.android.material.navigation.NavigationView;
import com.welvodex.incrowd.android.AppTestCase;

import org.junit.Test;

public class SearchFragmentTest extends AppTestCase {

    @Test
    public void globalSearchShowsPagedResultsWithIconsAndOpensOne() throws Exception {
        SidebarActivity sidebar = login("alice", "alice-pass");
        openMenu(sidebar, 17);
        ListView list = search(sidebar, "team");

        // 6 hits: the first page of 5, then page 1 asked for by the list's scroll listener
        assertEquals("q=team&page=1&models=message%2Cevent%2Ccontact%2Clocation%2Cmediastream%2Clink",
                server.state.lastRequests.get("GET whitelabel/1/search").query);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(screenText(list).startsWith("Ready for tomorrow #team\nPhotos\nNew team member\nTeam news\n"));
        assertEquals(R.drawable.icon_search_mediastream, iconOf(list.getChildAt(0)));
        assertEquals(R.drawable.icon_search_message, iconOf(list.getChildAt(1)));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        runJobs();
        assertTrue(content(sidebar) instanceof MessageDetailFragment);
        assertTrue(screenText(sidebar).contains("New team member"));
        assertTrue(server.state.lastRequests.containsKey("GET menu/24/item/302"));
    }

    @Test
    public void searchInContactsFindsTheMenusContactsAndOpensOne() throws Exception {
        SidebarActivity sidebar = login("alice", "alice-pass");
        openMenu(sidebar, 12);
        shadowOf(sidebar).clickMenuItem(R.id.action_search);
        runJobs();
        ListView list = search(sidebar, "bob");

        assertEquals("q=bob&models=contact&menus=12", server.state.lastRequests.get("GET whitelabel/1/search").query);
        assertEquals("Bob\nPeople\n", screenText(list));
        assertEquals(R.drawable.icon_search_contact, iconOf(list.getChildAt(0)));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        runJobs();
        assertTrue(content(sidebar) instanceof ContactDetailsFragment);
        assertTrue(screenText(sidebar).contains("Bob\nContact\nDepartment\nOperations\nE-mail\nbob@example.org\n"));
    }

    private void openMenu(SidebarActivity sidebar, int menuId) throws Exception {
        NavigationView navigation = sidebar.findViewById(R.id.sidebar_navigation_view);
        sidebar.onNavigationItemSelected(navigation.getMenu().findItem(menuId));
        runJobs();
    }

    private ListView search(SidebarActivity sidebar, String query) throws Exception {
        Toolbar toolbar = sidebar.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_query).getActionView()).setQuery(query, true);
        runJobs();
        return content(sidebar).getView().findViewById(R.id.list);
    }

    private static Fragment content(SidebarActivity sidebar) {
        return sidebar.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
    }
}
