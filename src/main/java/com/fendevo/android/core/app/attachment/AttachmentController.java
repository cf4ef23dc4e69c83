/*
 * Process-wide coordinator for attachment files: it decides whether an attachment can be shown
 * now, starts downloads, and opens finished files in a viewer. Storage is split by the
 * attachment's offline flag between a flat AttachmentCache and a per-hash DownloadCache, and get,
 * put and remove all route by that flag, so a file written under one flag is not found under the
 * other. It also keeps one AttachmentNotificationUpdater per hash, acting as its listener to drop
 * it when done and remove the file on error. initInstance must run once before getInstance.
 */
package com.fendevo.android.core.app.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.dialogs.AttachmentDownloadDialog;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.model.Attachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class controls the attachment files that are downloaded.
 * Attachments that are offline available are kept in their own cache,
 * all other attachments are kept in the downloads cache, which is
 * purged of old entries on initialization.
 * </p>
 */
public class AttachmentController implements AttachmentNotificationUpdater.OnUpdateListener{

    public static final String TAG = "AttachmentController";

    /* Instance stuff ----------------------------------------------------------------------- */

    public static AttachmentController sCtrl = null;
    public static void initInstance(File offlineDir, File downloadsDir, Context context)
            throws FileNotFoundException {
        // A second call throws instead of replacing the caches already in use.
        if (null != sCtrl) throw new RuntimeException("AttachmentController already initialized!");
        context = context.getApplicationContext();
        sCtrl = new AttachmentController(offlineDir, downloadsDir, context);
        // Old download entries are purged once, right after construction.
        sCtrl.initialize();
    }

    public static AttachmentController getInstance(){
        if (null == sCtrl) throw new RuntimeException("AttachmentController not initialized!");
        return sCtrl;
    }

    /* Caching stuff --------------------------------------------------------------------------- */

    LibraryApp mApp = null;
    AttachmentCache mOfflineAvailableCache = null;
    DownloadCache mDownloadsCache = null;
    final Map<String, AttachmentNotificationUpdater> mUpdaterList = new HashMap<String, AttachmentNotificationUpdater>();

    private AttachmentController(File offlineDir, File downloadsDir, Context context)
            throws FileNotFoundException {
        // The cast requires the application object to be a LibraryApp; otherwise construction
        // throws ClassCastException.
        mApp = (LibraryApp)context.getApplicationContext();
        mOfflineAvailableCache = new AttachmentCache(offlineDir);
        mDownloadsCache = new DownloadCache(downloadsDir);
    }

    private void initialize(){
        mDownloadsCache.purge();
    }

    private enum MimeType {

        VIDEO,
        OTHER;

        static MimeType cast(String mimeType) {
            // Null or non-video types fall to OTHER; e.g. "video/mp4" gives VIDEO,
            // "application/pdf" gives OTHER.
            return null != mimeType && true == mimeType.startsWith("video/") ? VIDEO : OTHER;
        }

    }

    public void openAttachment(FragmentActivity activity, Attachment attachment) {
        if (true == isAttachmentAvailable(attachment)) {
            showAttachment(activity, attachment);
        } else {
            downloadAttachment(activity, attachment);
            // The dialog is shown while the download started on the line before is running.
            AttachmentDownloadDialog.newDialog(attachment).show(
                    activity.getSupportFragmentManager(),
                    "dialog_attachment_download"
            );
        }
    }

    public void downloadAttachment(Context context, Attachment attachment) {
        APIServiceHelper.downloadAttachment(context, attachment);
    }

    public boolean isAttachmentAvailable(Attachment attachment) {
        MimeType mimeType = MimeType.cast(attachment.getMimeType());
        // Videos count as available without any file check, so they never trigger a download here.
        return MimeType.VIDEO == mimeType || get(attachment).exists();
    }


    private void showAttachment(Context context, Attachment attachment) {
        // determine type of attachment
        MimeType mimeType = MimeType.cast(attachment.getMimeType());
        // switch based on mimetype
        switch (mimeType) {
            case VIDEO:
                IntentBuilder.get().openVideoAttachment(context, attachment);
                break;
            case OTHER:
            default:
                // first create the intent, without looking if it will succeed
                Intent openIntent = createOpenExternalIntent(context, attachment);
                IntentBuilder.get().tryOpenExternal(
                        context,
                        openIntent,
                        context.getString(R.string.attachment_open_failed)
                );
                // for other file-types we always ask the OS to find an application
                // that is able to handle the given mime type
                // when this cannot determine a fit, we just cannot handle the file
                break;
        }
    }

    private Uri createUriForAttachment(Context context, Attachment attachment) {
        Uri uri = null;
        try {
            File file = get(attachment);
            // A missing file, or any exception from the provider such as a path outside its
            // configured roots, leaves the URI null.
            if (true == file.exists()) {
                uri = FileProvider.getUriForFile(
                        context,
                        LibraryApp.getGlobals().getFileProvider(),
                        file
                );
            }
        } catch (Exception e) {
            DLog.e(TAG, getClass().getSimpleName() + ".createUriForAttachment()", e);
        }
        return uri;
    }

    private Intent createOpenExternalIntent(Context context, Attachment attachment) {
        Uri uri = createUriForAttachment(context, attachment);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, attachment.getMimeType());
        // allows launching from a non-activity context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // lets the receiving application read the file
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public File get(Attachment attachment){
        final File file;
        if(true == attachment.isOfflineAvailable()){
            file = mOfflineAvailableCache.get(attachment);
        }else{
            file = mDownloadsCache.get(attachment);
        }
        return file;
    }

    public void put(Attachment attachment, InputStream inputStream){
        if(true == attachment.isOfflineAvailable()){
            mOfflineAvailableCache.put(attachment, inputStream);
        }else{
            mDownloadsCache.put(attachment, inputStream);
        }
    }

    public void remove(Attachment attachment){
        if(true == attachment.isOfflineAvailable()){
            mOfflineAvailableCache.remove(attachment);
        }else{
            mDownloadsCache.remove(attachment);
        }
    }

    public void clean(){
        mOfflineAvailableCache.clean();
        mDownloadsCache.clean();
    }

    public void showDownloadNotificationForAttachment(Attachment attachment){
        if(null == attachment){
            throw new IllegalArgumentException("Attachment == null");
        }
        // Keyed by hash, so repeated calls while a download runs add no second notification or
        // receiver.
        if(false == mUpdaterList.containsKey(attachment.getHash())){
            AttachmentNotificationUpdater updater = new AttachmentNotificationUpdater(this, attachment);
            updater.initialize( mApp );
            updater.register( mApp );
            mUpdaterList.put(attachment.getHash(), updater);
        }
    }

    @Override
    public void onDownloadComplete(AttachmentNotificationUpdater updater, Attachment attachment) {
        // Unregistering and dropping the entry lets a later request for the same hash start a
        // fresh updater.
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(updater);
        mUpdaterList.remove(attachment.getHash());
    }

    @Override
    public Intent createOpenAttachmentIntent(AttachmentNotificationUpdater updater, Attachment attachment) {
        return createOpenExternalIntent(mApp, attachment);
    }

    @Override
    public void onDownloadError(AttachmentNotificationUpdater updater, Attachment attachment) {
        // Deletes whatever was written for this attachment in the cache its offline flag selects.
        remove(attachment);
    }
}
