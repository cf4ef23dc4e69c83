/*
 * Checks the social thread screen opened from a message. The web view loads the whitelabel's
 * social page from the API with a Basic Authorization header. A JavaScript interface named parent
 * gives the page the item's type, its id and the session token. The page URL is then fetched
 * directly with the same header to show that the server serves the stored social page file.
 */
package com.fendevo.android.core.ui.fragment.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public class SocialWebviewFragmentTest extends ScreenTestCase {

    @Test
    public void showSocialOpensTheItemsThreadPage() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");
        openWelcomeMessage(content);
        content.findViewById(R.id.show_social).performClick();
        runJobs();

        ShadowWebView social = shadowOf((WebView) shown(content).getView().findViewById(R.id.webview));
        String url = social.getLastLoadedUrl();
        String auth = social.getLastAdditionalHttpHeaders().get("Authorization");
        // The page reaches this object under the name parent, so that name and its three getters
        // are what the page relies on.
        SocialWebviewApi api = (SocialWebviewApi) social.getJavascriptInterface("parent");
        assertEquals("item", api.getParentType());
        assertEquals(101, api.getParentId());
        assertEquals(app.getCurrentSession().getSessionToken(), api.getSessionToken());
        assertTrue(url.startsWith(server.apiUrl()) && url.endsWith("/whitelabel/1/file/social/v1.html/binary"));
        // Basic auth is the Base64 encoding of the key and secret joined by a colon, as the HTTP
        // Basic scheme defines.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("stub-key:stub-secret".getBytes()), auth);

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Authorization", auth);
        assertEquals(200, page.getResponseCode());
        // The whitelabel maps social/v1.html to a file hash, and that file's bytes must equal the
        // response body.
        assertEquals(new String(server.state.files.get(server.state.whitelabel.files.get("social/v1.html")).data),
                new String(page.getInputStream().readAllBytes()));
    }
}
