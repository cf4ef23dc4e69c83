/*
 * Drives the attachment path of a message page from start to finish. A link tap inside the
 * message's web view is caught by the web view client, and a download dialog shows while the job
 * runs. The attachment's binary is fetched from the server, and the file is then opened with an
 * ACTION_VIEW intent whose content URI comes from the file provider. The final cursor query checks
 * that the provider reports the attachment's display name and the exact byte count the server
 * holds.
 */
package com.fendevo.android.core.ui.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.welvodex.incrowd.android.framework.fragment.dialogs.AttachmentDownloadDialog;

import org.junit.Test;

public class AttachmentScreenTest extends ScreenTestCase {

    @Test
    public void tappedAttachmentIsDownloadedWithTheDialogAndOpenedThroughTheFileProvider() throws Exception {
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataType("text/plain");
        // The text/plain viewer is registered before the tap, so the intent started after the
        // download can resolve to an activity.
        installActivityFor(view);
        FragmentActivity content = login("alice", "alice-pass");
        Fragment detail = openWelcomeMessage(content);

        WebView webView = detail.getView().findViewById(R.id.webview);
        // A true return shows that the client handled the attachment link itself rather than
        // letting the web view navigate to it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(page(detail), "agenda.txt")));
        idle();
        assertTrue(((AttachmentDownloadDialog) content.getSupportFragmentManager()
                .findFragmentByTag("dialog_attachment_download")).getDialog().isShowing());

        // Running the queued jobs finishes the download, so the dialog must be gone by the time of
        // the lookup that follows.
        runJobs();
        assertNull(content.getSupportFragmentManager().findFragmentByTag("dialog_attachment_download"));
        // The first attachment hash of item 101 keys both the binary request path and the file
        // record whose length must match the provider's SIZE column.
        String hash = server.state.item(101).attachments.get(0);
        assertNotNull(server.state.lastRequests.get("GET attachment/" + hash + "/binary"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals("com.welvodex.incrowd.android.fileprovider", open.getData().getAuthority());
        try (Cursor file = app.getContentResolver().query(open.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("agenda.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(server.state.files.get(hash).data.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
