/*
 * Checks that each submenu opens in its own layout: one as a list fragment and its child submenu
 * as a grid. Each must show its children's titles in order.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SubMenuFragmentTest extends ScreenTestCase {

    @Test
    public void submenuOpensItsChildrenInListAndGridLayout() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");

        assertTrue(tapRow(content, "Explore") instanceof SubMenuDefaultFragment);
        assertEquals("[Team, Venues, Archive]", titles(content, R.id.list).toString());

        assertTrue(tapRow(content, "Team") instanceof SubMenuGridFragment);
        assertEquals("[Team news, Team contacts]", titles(content, R.id.grid).toString());
    }

    /**
     * Reads titles through getItemAtPosition, so the same code works for a list and a grid, which
     * both extend AbsListView. Each item must be a MenuAdapter.MenuContent, or the cast fails.
     */
    private static List<String> titles(FragmentActivity content, int listId) {
        AbsListView list = shown(content).getView().findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((MenuAdapter.MenuContent) list.getItemAtPosition(i)).getContent().getTitle());
        }
        return titles;
    }
}
