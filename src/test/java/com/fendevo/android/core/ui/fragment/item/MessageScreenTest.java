/*
 * Covers the message list's read state and paging, and the message page. The first page leaves out
 * the oldest message until load-more asks for entries before id 103. Row title colours follow the
 * server's read flags. Opening a message marks it opened and read on the server, requests only its
 * id and social count, and shows the reaction count. Going back must recolour that row as read.
 */
package com.fendevo.android.core.ui.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

public class MessageScreenTest extends ScreenTestCase {

    @Test
    public void listLoadsMoreAndOpensMessagePage() throws Exception {
        // The read flag for user 1 is seeded before login, so the list's first load already
        // carries it.
        server.state.flags(1, 106).markedAsRead = true;
        FragmentActivity content = login("alice", "alice-pass");
        ListView list = tapRow(content, "News").getView().findViewById(R.id.list);

        assertTrue(screenText(list).startsWith("Summer party\n"));
        assertFalse(screenText(list).contains("Welcome to the new app"));
        assertEquals(app.getColor(R.color.Color_Text_Read), titleColor(list, "Volunteers wanted"));
        assertEquals(app.getColor(R.color.Color_Text_Unread), titleColor(list, "Summer party"));

        content.findViewById(R.id.list_loadmore).performClick();
        runJobs();
        // Load-more pages from the oldest id shown so far, which is 103 here.
        assertEquals("before=103", server.state.lastRequests.get("GET menu/10/message").query);
        assertEquals(app.getColor(R.color.Color_Text_Unread), titleColor(list, "Welcome to the new app"));
        // The count is changed after the list has loaded, so the "4 reactions" shown later can
        // only come from the detail request.
        server.state.item(101).socialCount = 4;

        String html = page(tapRow(content, "Welcome to the new app"));
        assertTrue(html.contains("Everything about the organisation in one place."));
        assertTrue(html.contains(">agenda.txt</a>") && html.contains(">clip.mp4</a>"));
        assertTrue(server.state.flags(1, 101).opened && server.state.flags(1, 101).markedAsRead);
        assertEquals("fields=id,social_count", server.state.lastRequests.get("GET menu/10/item/101").query);
        assertEquals("4 reactions", ((TextView) content.findViewById(R.id.show_social)).getText().toString());

        content.onBackPressed();
        // runJobs lets the read state written by the visit reach the list before the colour is
        // checked on the list's current adapter.
        runJobs();
        list = shown(content).getView().findViewById(R.id.list);
        assertEquals(app.getColor(R.color.Color_Text_Read), titleColor(list, "Welcome to the new app"));
    }

    /**
     * Binds a fresh row at the title's position and returns the title view's current text colour,
     * which the assertions tie to the read state.
     */
    private static int titleColor(ListView list, String title) {
        View row = list.getAdapter().getView(position(list, title), null, list);
        return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
    }
}
