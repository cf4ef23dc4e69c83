package com.fendevo.android.core.ui.fragment.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

public class LocationScreensTest extends ScreenTestCase {

    @Test
    public void locationsAreGroupedByCityAndOpenTheirDetails() throws Exception {
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "Places");
        assertEquals("count=-1", server.state.lastRequests.get("GET menu/13/location").query);
        assertEquals("Amersfoort\nWarehouse\nUtrecht\nMain office\n", screenText(shown(home).getView()));

        tapRow(home, "Main office");
        assertTrue(shown(home) instanceof LocationDetailsFragment);
        assertEquals("Main office", home.getTitle().toString());
        assertEquals("Information\nCity\nUtrecht\nAddress\nStationsplein 1\nMap\n52.0894,5.1101\n"
                        + "Phone\n+31 30 000 1000\nE-mail\noffice@example.org\nWebsite\nhttps://example.org/office\n"
                        + "Wheelchair access\nYes\n",
                screenText(shown(home).getView()));
    }
}
