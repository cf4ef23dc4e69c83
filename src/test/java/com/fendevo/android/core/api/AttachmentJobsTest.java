/*
 * Runs an attachment download end to end against the stub server. It signs in, loads a menu's
 * messages so their attachments are stored, and downloads one. It then checks the cached file's
 * bytes, the availability check and the success callback.
 */
package com.fendevo.android.core.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.model.Attachment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AttachmentJobsTest extends JobTestCase {

    @Test
    public void downloadPutsTheFileInTheDownloadsCache() throws Exception {
        signIn("alice", "alice-pass");
        app.getDataProviderHolder().get(MessageProvider.class).loadNewItemsForMenu(23);
        runJobs();
        // The first stored attachment of item 303 only exists after the message load above has run
        // its jobs.
        Attachment agenda = AttachmentFetchRequests.getAttachmentsForItemId(app.getStorage(), 303).fetch().get(0);
        List<Attachment> downloaded = new ArrayList<>();
        // Records successful downloads only. Errors are ignored here, so a failure shows up as an
        // empty list at the final check.
        new AttachmentCallbackReceiver() {
            @Override
            public void onError(Intent intent, IncrowdException e, Attachment att) {
            }

            @Override
            public void onSuccess(Intent intent, Attachment att) {
                downloaded.add(att);
            }
        }.register(app);

        AttachmentController.getInstance().downloadAttachment(app, agenda);
        runJobs();

        // The expected file sits in the downloads cache, in a folder named by the attachment hash,
        // under its own file name.
        File file = new File(app.getCacheDir(), "attachments/downloads/" + agenda.getHash() + "/agenda.txt");
        assertArrayEquals(server.state.files.get(agenda.getHash()).data, Files.readAllBytes(file.toPath()));
        assertTrue(AttachmentController.getInstance().isAttachmentAvailable(agenda));
        assertEquals(List.of(agenda), downloaded);
    }
}
