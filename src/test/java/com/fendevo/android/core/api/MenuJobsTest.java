package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MenuGraphicFetchRequests;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenuJobsTest extends JobTestCase {

    private MenuProvider mProvider;

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
        mProvider = listenTo(MenuProvider.class);
    }

    @Test
    public void loadMenusStoresTheMenusAndTheirGraphics() throws Exception {
        mProvider.loadMenus();
        runJobs();

        assertEquals(server.state.menus.size(), MenuFetchRequests.getAllMenus(app.getStorage()).fetch().size());
        List<String> explore = new ArrayList<>();
        for (Menu menu : MenuFetchRequests.getSubMenus(app.getStorage(), 20).fetch()) {
            explore.add(menu.getTitle() + " " + menu.getType() + " " + menu.getLayout());
        }
        assertEquals(List.of("Team submenu grid", "Venues submenu bar", "Archive message default"), explore);
        List<MenuGraphic> graphics = MenuGraphicFetchRequests.getGraphicsForId(app.getStorage(), 20).fetch();
        assertEquals(2, graphics.size());
        String hash = server.state.menu(20).graphics.get("submenu_header");
        MenuGraphic header = "submenu_header".equals(graphics.get(0).getKey()) ? graphics.get(0) : graphics.get(1);
        assertEquals(hash, header.getHash());
        assertTrue(header.getUri(), header.getUri().endsWith("whitelabel/1/menu/20/graphic/" + hash + "/binary"));
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void menusRemovedOnTheServerAreDeletedWithTheirGraphics() throws Exception {
        mProvider.loadMenus();
        runJobs();
        server.state.menus.remove(server.state.menu(21));

        mProvider.loadMenus();
        runJobs();

        assertTrue(MenuFetchRequests.getMenuForId(app.getStorage(), 21).fetch().isEmpty());
        assertTrue(MenuGraphicFetchRequests.getGraphicsForId(app.getStorage(), 21).fetch().isEmpty());
        assertEquals(server.state.menus.size(), MenuFetchRequests.getAllMenus(app.getStorage()).fetch().size());
    }
}
