/*
 * Receives download callbacks for a single attachment and mirrors them in a system notification:
 * indeterminate at start, a percentage bar during progress, then a warning or a tap-to-open
 * completion. Callbacks for other attachments are ignored by equality with the stored one.
 * initialize must run before any callback, since the builder and manager are created there. On
 * error or success it calls back into its listener to clean up, then replaces the notification
 * under the same id.
 */
package com.fendevo.android.core.app.attachment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.api.AttachmentCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;

/*package*/class AttachmentNotificationUpdater extends AttachmentCallbackReceiver{

    /*package*/interface OnUpdateListener{
        /**
         * Called once after success or error so the owner can unregister and forget this updater.
         */
        void onDownloadComplete(AttachmentNotificationUpdater updater, Attachment attachment);
        Intent createOpenAttachmentIntent(AttachmentNotificationUpdater updater, Attachment attachment);
        void onDownloadError(AttachmentNotificationUpdater updater, Attachment attachment);
    }

    OnUpdateListener mListener = null;
    Attachment mAttachment = null;

    NotificationCompat.Builder mBuilder = null;
    NotificationManager mNotifyMgr = null;
    final int mNotificationId;

    /**
     * Shared across instances and never reset, so ids run 0, 1, 2 in creation order within the
     * process.
     */
    static int mInstanceCount = 0;

    /*package*/AttachmentNotificationUpdater(OnUpdateListener listener, Attachment attachment){
        // every instance gets its own notification id
        final int newId = mInstanceCount++;
        mNotificationId = newId;
        mListener = listener;
        mAttachment = attachment;
    }

    Context getContext(){
        return LibraryApp.getCurrent();
    }

    void initialize(Context context){
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mAttachment.getFilename())
                .setContentInfo(context.getString(R.string.attachment_notify_info))
                .setContentText(context.getString(R.string.attachment_notify_downloading))
                .setOngoing(true)
                .setProgress(100, 0, true);
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under mNotificationId lets later notify calls replace this entry instead of
        // adding new ones.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    @Override
    public void onError(Intent in, IncrowdException e, Attachment attachment) {
        // Callbacks for any attachment may arrive here, hence the equality check. On a match the
        // file is removed first, then the listener forgets this updater, and only then is the
        // final warning posted over the ongoing one.
        if(true == mAttachment.equals(attachment)) {
            // remove the failed download
            mListener.onDownloadError(this, attachment);
            // configure builder
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText(getContext().getString(R.string.attachment_download_failed));
            // dispose
            mListener.onDownloadComplete(this, mAttachment);
            // issues notification
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }

    @Override
    public void onSuccess(Intent in, Attachment attachment) {
        if(true == mAttachment.equals(attachment)) {
            // generate a paramless intent for the platform to resolve to launch the given attachment
            Intent openAttachmentIntent = mListener.createOpenAttachmentIntent(this, attachment);
            // pending intent to launch from the notification
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getContext(),
                    // request code
                    0,
                    openAttachmentIntent,
                    // flag to reuse the intent
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText(getContext().getString(R.string.attachment_notify_download_done))
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
            // The listener is told before the final notify, so this updater is already
            // unregistered when the done notification appears.
            mListener.onDownloadComplete(this, mAttachment);
            // issues notification
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }

    @Override
    public void onProgress(Intent in, Attachment attachment, float progress) {
        if(true == mAttachment.equals(attachment)) {
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setOngoing(false)
                    .setContentText(getContext().getString(R.string.attachment_notify_downloading));
            // Progress is a fraction; 0.375 becomes 37.5 and intValue truncates it to 37. Values
            // outside 0..1, and NaN, which fails both comparisons, show an indeterminate bar.
            if (0 <= progress && progress <= 1) {
                // progress is given, update the notification
                mBuilder.setProgress(100, Float.valueOf(progress * 100).intValue(), false);
            } else {
                mBuilder.setProgress(100, 0, true);
            }
            // issues notification (override on every call)
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }
}
