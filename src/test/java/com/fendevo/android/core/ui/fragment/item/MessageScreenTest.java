package com.fendevo.android.core.ui.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;

import org.junit.Test;

public class MessageScreenTest extends ItemScreenTestCase {

    @Test
    public void listLoadsMoreAndOpensMessagePage() throws Exception {
        server.state.flags(1, 106).markedAsRead = true;
        FragmentActivity content = login("alice", "alice-pass");
        ListView list = open(content, "News").getView().findViewById(R.id.list);

        assertTrue(screenText(list).startsWith("Summer party\n"));
        assertFalse(screenText(list).contains("Welcome to the new app"));
        assertEquals(app.getColor(R.color.Color_Text_Read), titleColor(list, "Volunteers wanted"));
        assertEquals(app.getColor(R.color.Color_Text_Unread), titleColor(list, "Summer party"));

        content.findViewById(R.id.list_loadmore).performClick();
        settle();
        assertEquals("before=103", server.state.lastRequests.get("GET menu/10/message").query);
        server.state.item(101).socialCount = 4;
        shadowOf(list).clickFirstItemContainingText("Welcome to the new app");
        settle();

        String html = page(current(content));
        assertTrue(html.contains("Everything about the organisation in one place."));
        assertTrue(html.contains(">agenda.txt</a>") && html.contains(">clip.mp4</a>"));
        assertTrue(server.state.flags(1, 101).opened);
        assertEquals("fields=id,social_count", server.state.lastRequests.get("GET menu/10/item/101").query);
        assertEquals("4 reactions", ((TextView) content.findViewById(R.id.show_social)).getText().toString());
    }

    private static int titleColor(ListView list, String title) {
        return ((TextView) shadowOf(list).findItemContainingText(title).findViewById(R.id.title)).getCurrentTextColor();
    }
}
