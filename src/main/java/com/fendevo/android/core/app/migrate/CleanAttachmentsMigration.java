/*
 * A migration step that logs its run and then has the shared attachment controller clean stored
 * attachments, without using the controller passed in.
 */
package com.fendevo.android.core.app.migrate;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.attachment.AttachmentController;

public class CleanAttachmentsMigration implements Migration {
    @Override
    public void migrate(MigrationController migrationController) {
        DLog.d(TAG,getClass().getSimpleName() + ".migrate() Cleaning attachments ");
        AttachmentController.getInstance().clean();
    }
}
