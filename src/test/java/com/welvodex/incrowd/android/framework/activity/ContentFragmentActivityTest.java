/*
 * Checks how the content activity copes with a session expired on the server, recreation, a return
 * after the multitask timeout, and creation with no session at all. It uses ScreenTestCase helpers
 * such as tapRow, refresh and shown on top of a logged-in app.
 */
package com.welvodex.incrowd.android.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import apistub.StubState;

public class ContentFragmentActivityTest extends ScreenTestCase {

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");
        for (StubState.Session session : server.state.sessions.values()) {
            // Expiry set a minute in the past for every session the server holds, so the next
            // authenticated request is refused.
            session.expiry = new Date(System.currentTimeMillis() - 60_000);
        }

        tapRow(content, "News");
        // Cleared after opening News, so the assertion below sees only what the refresh requested.
        server.state.lastRequests.clear();
        refresh(content);

        assertTrue(server.state.lastRequests.containsKey("GET menu/10/message"));
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void rotationKeepsTheOpenScreen() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");
        Class<?> news = tapRow(content, "News").getClass();

        ActivityController<?> controller = controllerOf(content);
        controller.recreate();
        idle();

        // After recreate, controller.get() returns the new instance, so shown reads the rebuilt
        // activity's fragment.
        assertEquals(news, shown((FragmentActivity) controller.get()).getClass());
    }

    @Test
    public void returningAfterTheMultitaskTimeoutOpensLogin() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");
        // Lowered only after login, so the pause below is what runs past the timeout.
        LibraryApp.getGlobals().MULTITASK_TIMEOUT_SECONDS = 1;

        ActivityController<?> controller = controllerOf(content);
        controller.pause().stop();
        // 1100 ms is just over the one-second timeout set above.
        Thread.sleep(1100);
        controller.restart().resume();

        assertTrue(next() instanceof LoginActivity);
    }

    /** The system restarts the content activity in a new process: no session, so it finishes at once. */
    @Test
    public void contentWithoutSessionOpensLogin() throws Exception {
        // Only create() runs, with no start or resume, because the activity should already be
        // finishing by the end of onCreate.
        ActivityController<SidebarActivity> controller = Robolectric.buildActivity(SidebarActivity.class,
                IntentBuilder.get().openContentActivity(1, 1, null)).create();

        assertTrue(controller.get().isFinishing());
        assertTrue(next() instanceof LoginActivity);
        // Built outside start, so endProcess does not track it and it is destroyed here.
        controller.destroy();
    }
}
