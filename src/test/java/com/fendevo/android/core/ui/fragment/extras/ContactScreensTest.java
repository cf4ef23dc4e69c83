package com.fendevo.android.core.ui.fragment.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

public class ContactScreensTest extends ScreenTestCase {

    @Test
    public void contactsAreGroupedAndShowTheirExtras() throws Exception {
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "People");
        assertEquals("count=-1", server.state.lastRequests.get("GET menu/12/contact").query);
        assertEquals("Communications\nAlice A.\nOperations\nBob\nCarol\nOther\ndave\n",
                screenText(shown(home).getView()));

        tapRow(home, "Alice A.");
        assertTrue(shown(home) instanceof ContactDetailsFragment);
        assertEquals("Alice A.\nContact\nDepartment\nCommunications\nE-mail\nalice@example.org\n"
                        + "Phone\n+31 30 000 0001\nWebsite\nhttps://example.org/alice\nFirst aider\nYes\n"
                        + "Office\n52.0907,5.1214\n",
                screenText(shown(home).getView()));
        LinearLayout rows = shown(home).getView().findViewById(R.id.extras_detail_list);
        TextView office = rows.getChildAt(6).findViewById(R.id.cell_extras_detail_value);
        URLSpan[] map = ((Spanned) office.getText()).getSpans(0, office.length(), URLSpan.class);
        assertEquals("location://52.0907,5.1214", map[0].getURL());
    }
}
