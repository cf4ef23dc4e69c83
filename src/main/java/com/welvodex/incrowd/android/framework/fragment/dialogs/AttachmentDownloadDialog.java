/*
 * Shows a non-cancelable dialog while one attachment downloads, with a spinner that turns into a
 * progress bar once updates arrive. An AttachmentCallbackReceiver listens for download broadcasts
 * between onStart and onStop and ignores any that concern another attachment. On success the
 * attachment is opened, and on error it is removed from the AttachmentController and a toast is
 * shown. In both cases the dialog closes. The proceed button closes the dialog without waiting and
 * leaves the download to a notification.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevo.android.core.R;
import com.fendevo.android.core.api.AttachmentCallbackReceiver;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;

public class AttachmentDownloadDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener
{
    private Attachment 			mAttachment			= null;
    private ProgressBar			mProgressbar		= null;
    /**
     * -1 means no progress report yet, which shows the bar as indeterminate. Any other value is a
     * percentage.
     */
    private int	  				mCurrentProgress	= -1;



    public static AttachmentDownloadDialog newDialog(Attachment attachment)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_ATTACHMENT", attachment);

        AttachmentDownloadDialog dialog = new AttachmentDownloadDialog();
        dialog.setArguments(bundle);
        // Back and outside touches are ignored, so the dialog closes only through the proceed
        // button or a download callback.
        dialog.setCancelable(false);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAttachment = (Attachment) getArguments().getSerializable("EXTRA_ATTACHMENT");

        if(mAttachment == null)
        {
            // Fails at creation because every callback and updateUI dereference mAttachment.
            throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "Missing Defines.EXTRA_ATTACHMENT");
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_attachment_download, null);
        // Kept for updateUI, which first runs from onResume after this dialog has been built.
        mProgressbar = (ProgressBar) layout.findViewById(R.id.spinner);


        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attachment_dialog_title)
                .setPositiveButton(R.string.attachment_dialog_proceed, this)
                .setView(layout)
                .create();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unregister in onStop, so callbacks reach the dialog only while it is
        // started.
        mCallbackReceiver.register(getActivity());
    }


    @Override
    public void onResume()
    {
        super.onResume();

        updateUI();
    }


    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCallbackReceiver);
    }


    final AttachmentCallbackReceiver mCallbackReceiver = new AttachmentCallbackReceiver()
    {

        @Override
        public void onError(Intent intent, IncrowdException e, Attachment attachment)
        {
            // Broadcasts for other attachments are filtered out by comparing them with equals.
            if (true == mAttachment.equals(attachment))
            {
                dismissWithError(getString(R.string.attachment_download_failed));
            }
        }


        @Override
        public void onSuccess(Intent intent, Attachment attachment)
        {
            if (true == mAttachment.equals(attachment))
            {
                dismissAndOpenAttachment();
            }
        }


        @Override
        public void onProgress(Intent intent, Attachment attachment, float progress)
        {
            if (true == mAttachment.equals(attachment))
            {
                // Example: a progress of 0.42 becomes 42.
                mCurrentProgress = (int)(progress * 100);
                updateUI();
            }
        }

    };


    private void updateUI()
    {

        // When the filename is empty, the resource title set in onCreateDialog stays.
        if (!TextUtils.isEmpty(mAttachment.getFilename()))
        {
            getDialog().setTitle(mAttachment.getFilename());
        }

        if (-1 == mCurrentProgress)
        {
            mProgressbar.setIndeterminate(true);
        }
        else
        {
            mProgressbar.setIndeterminate(false);
            mProgressbar.setProgress(mCurrentProgress % 100);
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Hands the attachment over to a download notification and closes the dialog without
        // waiting for the result.
        dismissAndContinue();
    }


    private void dismissAndOpenAttachment()
    {
        AttachmentController.getInstance().openAttachment(getActivity(), mAttachment);

        dismiss();
    }


    private void dismissAndContinue()
    {
        AttachmentController.getInstance().showDownloadNotificationForAttachment(mAttachment);
        dismiss();
    }

    private void dismissWithError(String message)
    {
        // Drops the attachment from the controller before telling the user, then closes the
        // dialog.
        AttachmentController.getInstance().remove(mAttachment);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

        dismiss();
    }
}
