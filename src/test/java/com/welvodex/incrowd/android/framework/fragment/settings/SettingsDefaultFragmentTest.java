/*
 * Drives the settings screen under Robolectric and checks both the views and the state recorded by
 * the stub API server. Each test first logs in as alice and opens the settings entry from the
 * sidebar through openSettings. After each click, the test calls runJobs() or idle() before making
 * any assertion.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Test;

import java.io.InputStream;

import apistub.StubState;

public class SettingsDefaultFragmentTest extends ScreenTestCase {

    /**
     * Shared starting point for every test. It fails right away if the sidebar entry does not show
     * SettingsDefaultFragment, so later failures point at the settings screen and not at
     * navigation.
     */
    private FragmentActivity openSettings() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");
        openSidebar(content, R.id.sidebar_settings);
        assertTrue(shown(content) instanceof SettingsDefaultFragment);
        return content;
    }

    @Test
    public void settingsShowUserAndTheNotificationSwitchSendsTheDeviceSettings() throws Exception {
        FragmentActivity content = openSettings();
        String text = screenText(content.findViewById(R.id.content_frame));
        // The username and the alias must appear as consecutive lines of the screen text.
        assertTrue(text, text.contains("alice\nAlice A.\n"));
        // Push starts enabled for this device, so the single toggle click below must turn it off.
        assertTrue(server.state.devices.get(UDID.getUDID(app)).push);

        content.findViewById(R.id.notification_toggle).performClick();
        // The device record is checked only after leaving the screen with back and running the
        // jobs. It must then hold push false, version "2" and the fixed token text, and the local
        // user must agree.
        content.onBackPressed();
        runJobs();

        StubState.Device device = server.state.devices.get(UDID.getUDID(app));
        assertFalse(device.push);
        assertEquals("2", device.version);
        assertEquals("--NOT_AVAILABLE--", device.pushToken);
        assertFalse(app.getCurrentUser().getNotificationsEnabled());
    }

    @Test
    public void logoutDeletesTheSessionAndReturnsToLogin() throws Exception {
        FragmentActivity content = openSettings();
        content.findViewById(R.id.logout).performClick();
        runJobs();

        // lastRequests is keyed by method and path, so this only checks that a DELETE on session
        // arrived, not what it carried.
        assertTrue(server.state.lastRequests.containsKey("DELETE session"));
        assertTrue(server.state.sessions.isEmpty());
        assertNull(app.getCurrentSession());
        assertTrue(next() instanceof LoginActivity);
        // the login intent clears the task
        controllerOf(content).pause().stop().destroy();
    }

    @Test
    public void fourTapsShowTheVersionDialog() throws Exception {
        FragmentActivity content = openSettings();
        View root = shown(content).getView();
        // Exactly four clicks on the fragment's root view are expected to open the dialog.
        for (int i = 0; i < 4; i++) {
            root.performClick();
        }
        // Showing a DialogFragment commits a fragment transaction that runs later, so idle() comes
        // before the lookup by the tag "Settings".
        idle();

        DialogFragment dialog = (DialogFragment) content.getSupportFragmentManager().findFragmentByTag("Settings");
        String text = screenText(dialog.getDialog().getWindow().getDecorView());
        assertTrue(text, text.contains(app.getString(R.string.app_info_title)));
        assertTrue(text, text.contains(LibraryApp.getGlobals().APP_VERSION_NAME_LONG));
    }

    @Test
    public void disclaimerAndLicensePagesLoadTheirAssets() throws Exception {
        FragmentActivity content = openSettings();
        content.findViewById(R.id.disclaimer).performClick();
        idle();
        assertPage(content, app.getString(R.string.fragment_settings_button_disclaimer), "disclaimer_android.html");

        content.onBackPressed();
        idle();
        content.findViewById(R.id.licenses).performClick();
        idle();
        ListView licenses = ((LicenseListFragment) shown(content)).getListView();
        // The third row (index 2) of the license list must be Calligraphy. Its row view is built
        // from the adapter and passed to performItemClick, with the position also used as the id.
        int position = 2;
        assertEquals("Calligraphy", licenses.getItemAtPosition(position));
        licenses.performItemClick(licenses.getAdapter().getView(position, null, licenses), position, position);
        idle();
        assertPage(content, "Calligraphy", "license_calligraphy.html");
    }

    /**
     * Checks three things: the activity title, that the shown fragment's view is a WebView last
     * pointed at the asset URL, and that the asset exists and is not empty.
     */
    private void assertPage(FragmentActivity content, String title, String asset) throws Exception {
        assertEquals(title, content.getTitle().toString());
        WebView page = (WebView) shown(content).getView();
        // The shadow records the requested URL without rendering it, so only the address can be
        // compared.
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        try (InputStream html = app.getAssets().open(asset)) {
            // read() gives the first byte, or -1 at the end of the stream. An empty file therefore
            // fails this check, and so does a file whose first byte is 0.
            assertTrue(html.read() > 0);
        }
    }
}
