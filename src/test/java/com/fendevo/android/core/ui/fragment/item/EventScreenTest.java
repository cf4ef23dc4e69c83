/*
 * Walks the agenda from its month-grouped list to an event page and then to a calendar export. The
 * list text is compared with its time lines stripped out. The detail page must contain the event
 * description. The save menu item must start an insert intent into the calendar provider that
 * carries the event's title and start time.
 */
package com.fendevo.android.core.ui.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

import java.util.Calendar;

public class EventScreenTest extends ScreenTestCase {

    @Test
    public void listByMonthOpensEventAndSavesItToTheCalendar() throws Exception {
        // the stand-in dates its events in the coming year
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        FragmentActivity content = login("alice", "alice-pass");
        ListView list = tapRow(content, "Agenda").getView().findViewById(R.id.list);
        // The regex removes each line that begins with a time such as 9:30, leaving only month
        // headers, day numbers and titles to compare.
        assertEquals("June " + year + "\n12\nYearly meeting\n20\nOpen day\nJuly " + year + "\n5\nTeam outing\n",
                screenText(list).replaceAll("\\d+:\\d\\d.*\n", ""));

        assertTrue(page(tapRow(content, "Yearly meeting")).contains("All members meet in the main hall."));

        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT);
        insert.addDataScheme("content");
        // The content-scheme insert handler has to exist before the menu click, or no started
        // activity would be recorded to inspect.
        installActivityFor(insert);
        shadowOf(content).clickMenuItem(R.id.action_event_save);
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, save.getData());
        assertEquals("Yearly meeting", save.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time must equal item 201's date in milliseconds exactly.
        assertEquals(server.state.item(201).date.getTime(), save.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
