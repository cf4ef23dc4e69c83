package com.fendevo.android.core.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.google.android.material.navigation.NavigationView;
import com.welvodex.incrowd.android.AppTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reaches the content screens as a user does: the sidebar, the rows of the home screen and of the
 * screens opened from them.
 */
public abstract class ScreenTestCase extends AppTestCase {

    /** The screen in the content activity's content frame. */
    protected static Fragment shown(FragmentActivity content) {
        return content.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the sidebar entry with the id (a menu id or a sidebar_* id). */
    protected void openSidebar(FragmentActivity content, int itemId) throws Exception {
        NavigationView navigation = content.findViewById(R.id.sidebar_navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        runJobs();
    }

    /** The position of the list's first row whose texts contain the text. */
    protected static int position(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (screenText(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("No row '" + text + "' in:\n" + screenText(list));
    }

    /** Taps the first row of the shown screen's list whose texts contain the text; returns the screen then shown. */
    protected Fragment tapRow(FragmentActivity content, int listId, String text) throws Exception {
        AdapterView<?> list = shown(content).getView().findViewById(listId);
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        runJobs();
        return shown(content);
    }

    protected Fragment tapRow(FragmentActivity content, String text) throws Exception {
        return tapRow(content, R.id.list, text);
    }

    /** Taps the toolbar's refresh action. */
    protected void refresh(FragmentActivity content) throws Exception {
        ((Toolbar) content.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        runJobs();
    }

    /** Types the query into the toolbar's search field and submits it; returns the screen then shown. */
    protected Fragment search(FragmentActivity content, String query) throws Exception {
        Toolbar toolbar = content.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_query).getActionView()).setQuery(query, true);
        runJobs();
        return shown(content);
    }

    /** From the home screen: News, "load more", then the message 101 with its attachments. */
    protected Fragment openWelcomeMessage(FragmentActivity content) throws Exception {
        tapRow(content, "News");
        content.findViewById(R.id.list_loadmore).performClick();
        runJobs();
        return tapRow(content, "Welcome to the new app");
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
}
