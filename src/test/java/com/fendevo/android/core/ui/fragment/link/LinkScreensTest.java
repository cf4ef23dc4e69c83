/*
 * Checks how entries of the links menu open. An internal link is resolved by the server, whose
 * request has resolve_url as its first query parameter, and it loads in an in-app web view. An
 * external link starts a browser activity for result. Cancelling the browser must leave the link
 * list shown, and reopening the internal link must load the same resolved address. The second test
 * makes the external link resolvable, so its {username} placeholder is filled with the logged-in
 * user's name before the browser starts.
 */
package com.fendevo.android.core.ui.fragment.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import apistub.StubState;

public class LinkScreensTest extends ScreenTestCase {

    @Test
    public void linksListResolvesInAppAndSendsExternToTheBrowser() throws Exception {
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "Links");
        assertNotNull(server.state.lastRequests.get("GET menu/14/link"));
        assertEquals("Staff portal\nOrganisation website\n", screenText(shown(home).getView()));

        tapRow(home, "Staff portal");
        assertTrue(shown(home) instanceof LinkDetailFragment);
        // Only the first query parameter is compared, so any parameters after it can change
        // without failing this check.
        assertEquals("resolve_url", server.state.lastRequests.get("GET menu/14/link/501").query.split("&")[0]);
        WebView web = shown(home).getView().findViewById(R.id.webview);
        assertEquals("https://portal.example.org/staff?user=alice&id=1", shadowOf(web).getLastLoadedUrl());

        home.onBackPressed();
        idle();
        tapRow(home, "Organisation website");
        ShadowActivity.IntentForResult browser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
        assertEquals("https://www.example.org/", browser.intent.getDataString());
        // Returning RESULT_CANCELED stands for the user leaving the browser, and the list must
        // still be the shown fragment afterwards.
        shadowOf(home).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(shown(home) instanceof LinkListFragment);

        // Opening the internal link a second time must load the same resolved address, which shows
        // that going back and forth does not change it.
        tapRow(home, "Staff portal");
        web = shown(home).getView().findViewById(R.id.webview);
        assertEquals("https://portal.example.org/staff?user=alice&id=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void resolvableExternLinkOpensTheResolvedUrl() throws Exception {
        // Index 1 of the server's links is the external website entry tapped below. Making it
        // resolvable, with a template URL, means the browser must receive the address with the
        // user name filled in.
        StubState.Link website = server.state.links.get(1);
        website.resolvable = true;
        website.url = "https://www.example.org/?user={username}";
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "Links");
        tapRow(home, "Organisation website");
        assertEquals("https://www.example.org/?user=alice",
                shadowOf(home).getNextStartedActivityForResult().intent.getDataString());
    }
}
