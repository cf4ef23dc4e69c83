/*
 * Builds a simple alert dialog from a title, a message and button label resource ids that the
 * static factories store in fields. onSaveInstanceState writes the texts to the bundle, and
 * onCreateDialog reads them back when the system recreates the dialog. Both buttons route through
 * onClick to the optional listener. The factories without a listener produce a dialog whose
 * buttons only close it.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.fendevo.android.core.R;

public class GenericDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener
{
    private DialogInterface.OnClickListener 	mListener = null;

    private String  mTitle 			= null;
    private String 	mMessage 		= null;
    /**
     * The positive label defaults to the standard one. The negative label stays null unless a
     * factory sets it, and null means no negative button.
     */
    private Integer	mPositiveText 	= R.string.dialog_button_positive;
    private Integer	mNegativeText 	= null;



    public static GenericDialogFragment newDialog(DialogInterface.OnClickListener listener, String title, String message)
    {
        // Chains through the overloads to the five-argument factory, with no negative button.
        return newDialog(listener, title, message, R.string.dialog_button_positive);
    }


    public static GenericDialogFragment newDialog(DialogInterface.OnClickListener listener, String title, String message, Integer positiveText)
    {
        return newDialog(listener, title, message, positiveText, null);
    }


    public static GenericDialogFragment newDialog(DialogInterface.OnClickListener listener, String title, String message, Integer positiveText, Integer negativeText)
    {
        GenericDialogFragment dialog = new GenericDialogFragment();
        // Listener and texts are plain fields. onSaveInstanceState keeps the texts for a dialog
        // that the system recreates; only a retained dialog keeps its listener.
        dialog.mListener 		= listener;
        dialog.mTitle 			= title;
        dialog.mMessage 		= message;
        dialog.mPositiveText	= positiveText;
        dialog.mNegativeText 	= negativeText;

        return dialog;
    }


    public static GenericDialogFragment newDialog(String title, String message)
    {
        return newDialog(title, message, R.string.dialog_button_positive);
    }


    /**
     * Leaves mListener and mNegativeText null, giving one button that only closes the dialog.
     */
    public static GenericDialogFragment newDialog(String title, String message, int positiveText)
    {
        GenericDialogFragment dialog = new GenericDialogFragment();
        dialog.mTitle 			= title;
        dialog.mMessage 		= message;
        dialog.mPositiveText	= positiveText;

        return dialog;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Saved values overwrite what the factory set. A saved null negative label reads back as
        // null and again gives no negative button.
        if (null != savedInstanceState)
        {
            mTitle          = savedInstanceState.getString("title");
            mMessage        = savedInstanceState.getString("message");
            mPositiveText   = (Integer) savedInstanceState.getSerializable("positiveText");
            mNegativeText   = (Integer) savedInstanceState.getSerializable("negativeText");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositiveText, this);

        if (null != mNegativeText)
        {
            builder.setNegativeButton(mNegativeText, this);
        }

        return builder.create();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
        // Stored as Serializable because the Integer may be null, which putInt cannot hold.
        outState.putSerializable("positiveText", mPositiveText);
        outState.putSerializable("negativeText", mNegativeText);
    }


    @Override
    public void onDestroyView()
    {
        // The old window's dismiss message would otherwise arrive after a retained dialog is shown
        // again, and dismiss it.
        if (null != getDialog() && getRetainInstance())
        {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Both buttons land here, and the listener tells them apart by which, either
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if (null != mListener)
        {
            mListener.onClick(dialog, which);
        }
    }
}
