/*
 * Checks that tapping a video link in a message's WebView starts VideoActivity, and that its
 * VideoView URL points at the server's attachment binary. The URL must combine the attachment
 * hash, the session token and two variant parameters, and opening it must return 200 with
 * video/mp4.
 */
package com.welvodex.incrowd.android.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class VideoActivityTest extends ScreenTestCase {

    @Test
    public void videoAttachmentPlaysFromTheStandIn() throws Exception {
        FragmentActivity content = login("alice", "alice-pass");
        Fragment detail = openWelcomeMessage(content);
        WebView webView = detail.getView().findViewById(R.id.webview);
        // Calling the WebViewClient directly stands for the link tap; true means the app handles
        // the URL itself instead of loading it in the view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(page(detail), "clip.mp4")));

        VideoActivity video = next();
        // The hash of the item's second attachment, the one the link is expected to open.
        String hash = server.state.item(101).attachments.get(1);
        String token = app.getCurrentSession().getSessionToken();
        String url = shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoURIString();
        assertEquals(server.apiUrl() + "attachment/" + hash + "/binary?token=" + token
                + "&variant[]=android_high&variant[]=original", url);
        // A plain connection to the built URL, showing the server really serves the attachment at
        // that address.
        HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stream.getResponseCode());
        assertEquals("video/mp4", stream.getContentType());
    }
}
