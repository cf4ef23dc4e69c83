/*
 * After login, checks that the loading screen requested the menus, both extras definitions and the
 * user. It also checks that the server now records this device with user 1 and push enabled. The
 * content activity must be SidebarActivity, whose sidebar and home list both show every root menu
 * from the server's seed.
 */
package com.welvodex.incrowd.android.framework.activity.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.fragment.submenu.HomeFragment;
import com.google.android.material.navigation.NavigationView;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import apistub.StubState;

public class LoadingActivityTest extends AppTestCase {

    @Test
    public void loginLoadsTheUserDataAndOpensTheSidebarWithTheHomeScreen() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");

        for (String call : new String[]{"GET menu", "GET whitelabel/1/user-extras-definition",
                "GET whitelabel/1/location-extras-definition", "GET user/1"}) {
            assertTrue(call, server.state.lastRequests.containsKey(call));
        }
        // Devices are looked up by the id UDID gives this app, so the same id must have reached
        // the server.
        StubState.Device device = server.state.devices.get(UDID.getUDID(app));
        assertEquals(1, device.userId);
        assertTrue(device.push);

        List<String> rootMenus = new ArrayList<>();
        for (StubState.Menu menu : server.state.menus) {
            // Root menus are those with no parent id; they are collected in the server's list
            // order.
            if (null == menu.parentId) {
                rootMenus.add(menu.displayName);
            }
        }
        assertTrue(content instanceof SidebarActivity);
        Menu sidebar = ((NavigationView) content.findViewById(R.id.sidebar_navigation_view)).getMenu();
        List<String> sidebarTitles = new ArrayList<>();
        for (int i = 0; i < sidebar.size(); i++) {
            sidebarTitles.add(sidebar.getItem(i).getTitle().toString());
        }
        // containsAll lets the sidebar hold other items and ignores their order, while the home
        // list below must equal the root menus exactly, in order.
        assertTrue(sidebarTitles.toString(), sidebarTitles.containsAll(rootMenus));

        HomeFragment home = (HomeFragment) content.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = home.getView().findViewById(R.id.list);
        List<String> homeTitles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            homeTitles.add(((MenuAdapter.MenuContent) list.getItemAtPosition(i)).getContent().getTitle());
        }
        assertEquals(rootMenus, homeTitles);
    }
}
