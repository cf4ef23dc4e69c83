package com.fendevo.android.core.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.model.Attachment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AttachmentJobsTest extends JobTestCase {

    private Attachment mAgenda;
    private byte[] mAgendaBytes;

    @Before
    public void loadArchive() throws Exception {
        loginAs("alice", "alice-pass");
        app.getDataProviderHolder().get(MessageProvider.class).loadNewItemsForMenu(23);
        runJobs();
        mAgenda = AttachmentFetchRequests.getAttachmentsForItemId(storage(), 303).fetch().get(0);
        mAgendaBytes = server.state.files.get(mAgenda.getHash()).data;
    }

    @Test
    public void downloadPutsTheFileInTheDownloadsCache() throws Exception {
        List<Attachment> downloaded = new ArrayList<>();
        new AttachmentCallbackReceiver() {
            @Override
            public void onError(Intent intent, IncrowdException e, Attachment att) {
            }

            @Override
            public void onSuccess(Intent intent, Attachment att) {
                downloaded.add(att);
            }
        }.register(app);

        AttachmentController.getInstance().downloadAttachment(app, mAgenda);
        runJobs();

        File file = new File(app.getCacheDir(), "attachments/downloads/" + mAgenda.getHash() + "/agenda.txt");
        assertArrayEquals(mAgendaBytes, Files.readAllBytes(file.toPath()));
        assertTrue(AttachmentController.getInstance().isAttachmentAvailable(mAgenda));
        assertEquals(List.of(mAgenda), downloaded);
    }

    @Test
    public void openingAMissingAttachmentDownloadsItThenOpensItThroughTheFileProvider() throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AttachmentController.getInstance().openAttachment(activity, mAgenda);
        runJobs();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content://com.welvodex.incrowd.android.fileprovider/attachment_downloads/"
                + mAgenda.getHash() + "/agenda.txt", view.getData().toString());
    }
}
