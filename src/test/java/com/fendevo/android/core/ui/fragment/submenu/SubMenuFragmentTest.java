package com.fendevo.android.core.ui.fragment.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.welvodex.incrowd.android.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SubMenuFragmentTest extends AppTestCase {

    @Test
    public void submenuOpensItsChildrenInListAndGridLayout() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");

        tap(content, R.id.list, "Explore");
        Fragment explore = content.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(explore instanceof SubMenuDefaultFragment);
        assertEquals("[Team, Venues, Archive]", titles(content, R.id.list).toString());

        tap(content, R.id.list, "Team");
        Fragment team = content.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(team instanceof SubMenuGridFragment);
        assertEquals("[Team news, Team contacts]", titles(content, R.id.grid).toString());
    }

    private void tap(FragmentActivity content, int listId, String title) throws Exception {
        AbsListView list = content.findViewById(R.id.content_frame).findViewById(listId);
        int position = titles(content, listId).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        runJobs();
    }

    private static List<String> titles(FragmentActivity content, int listId) {
        AbsListView list = content.findViewById(R.id.content_frame).findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((MenuAdapter.MenuContent) list.getItemAtPosition(i)).getContent().getTitle());
        }
        return titles;
    }
}
