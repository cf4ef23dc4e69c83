/*
 * Shows a password prompt for the current user and reports the result to a parent AuthListener.
 * The dialog is built in onCreateDialog, its positive button is rewired in onShow, and each tap
 * runs onVerifyClicked. That method checks the typed text with User.checkPassword: a match calls
 * onAuthSuccess and dismisses, a mismatch shows an inline error, and a thrown IncrowdException
 * goes to onError.
 */
package com.fendevo.android.core.auth.password;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvodex.android.cdac.utils.DialogUtils;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;

public class PasswordAuthDialog extends AppCompatDialogFragment implements DialogInterface.OnShowListener
{
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The listener is resolved on attach, so it is in place before the verify button can be
        // tapped.
        mListener = FragmentUtils.getParent(this, AuthListener.class, true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = inflater.inflate(R.layout.dialog_authentication_pwd, null);
        mPasswordText = contentView.findViewById(R.id.password);

        builder.setTitle(R.string.auth_pwd_auth_title)
               .setView(contentView)
               .setPositiveButton(R.string.auth_pwd_auth_button_verify, null)
               .setNegativeButton(R.string.auth_pwd_auth_button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the soft keyboard when paused, matching the showKeyboard call in onShow.
        KeyboardUtils.hideKeyboard(mPasswordText);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the view reference once the view is destroyed; onCreateDialog assigns it again.
        mPasswordText = null;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // The button can only be fetched after the dialog is shown, and setting its click listener
        // directly replaces AlertDialog's default dismiss-on-click.
        Button button = DialogUtils.getAlertButton(this, AlertDialog.BUTTON_POSITIVE);
        if (null != button)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onVerifyClicked();
                }
            });
        }

        KeyboardUtils.showKeyboard(mPasswordText);
    }

    private void onVerifyClicked()
    {
        String password = mPasswordText.getText().toString();
        User currentUser = LibraryApp.getCurrent().getCurrentUser();

        // Empty input is rejected before checkPassword, so it never counts as a failed attempt.
        if (TextUtils.isEmpty(password))
        {
            mPasswordText.setError(getString(R.string.auth_pwd_error_no_password));
            return;
        }

        try
        {
            // checkPassword saves the user after every check; once failures reach five it throws
            // instead of returning false.
            if (currentUser.checkPassword(password))
            {
                mListener.onAuthSuccess(currentUser);
                dismiss();
            }
            else
            {
                mPasswordText.setError(getString(R.string.auth_pwd_error_invalid));
            }
        }
        catch (IncrowdException e)
        {
            // The dialog stays open here; what to do after the error is left to the listener.
            mListener.onError(e);
        }
    }

    EditText mPasswordText;
    AuthListener mListener;
}
