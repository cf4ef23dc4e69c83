package com.fendevo.android.core.ui.fragment.item;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.welvodex.incrowd.android.AppTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Taps through the content screens as a user does: menu rows, list rows, "load more". The app's
 * database reads and HTML pages run as AsyncTasks, so every step lets them finish too.
 */
public abstract class ItemScreenTestCase extends AppTestCase {

    /** Taps the row showing the text on the current list screen and returns the screen it opens. */
    protected Fragment open(FragmentActivity content, String row) throws Exception {
        shadowOf((ListView) current(content).getView().findViewById(R.id.list)).clickFirstItemContainingText(row);
        settle();
        return current(content);
    }

    /** The screen in the content activity's content frame. */
    protected static Fragment current(FragmentActivity content) {
        return content.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** From the home screen: News, "load more", then the message 101 with its attachments. */
    protected Fragment openWelcomeMessage(FragmentActivity content) throws Exception {
        open(content, "News").getView().findViewById(R.id.list_loadmore).performClick();
        settle();
        return open(content, "Welcome to the new app");
    }

    /** The HTML page the detail screen's web view loaded (a file the app wrote). */
    protected static String page(Fragment detail) throws Exception {
        String url = shadowOf((WebView) detail.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
    }

    /** The href of the page's link that shows the text (an attachment row of the page). */
    protected static String link(String html, String text) {
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue(link.find());
        return link.group(1).replace("&amp;", "&");
    }

    /** Runs the API jobs and the AsyncTasks (serial executor) they lead to, a few rounds deep. */
    protected void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(10, TimeUnit.SECONDS);
            runJobs();
        }
    }
}
