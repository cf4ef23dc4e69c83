/*
 * A confirmation dialog shown after password setup: its positive button encrypts the current
 * user's credentials with the password module, then saves the user and reports success, or an
 * error, to the parent AuthListener and closes. The positive button gets its click handler only
 * once the dialog is shown, and both buttons are turned off while encryption runs.
 */
package com.fendevo.android.core.auth.password;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvodex.android.cdac.utils.DialogUtils;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;

public class PasswordSetupDialog extends AppCompatDialogFragment implements View.OnClickListener, DialogInterface.OnShowListener
{
    AuthListener mListener;

    @Override public void onAttach(Context context)
    {
        super.onAttach(context);
        // The parent that receives onAuthSuccess or onError when encryption ends.
        mListener = FragmentUtils.getParent(this, AuthListener.class, true);
    }

    @Override public void onDetach()
    {
        mListener = null;
        super.onDetach();
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The positive button gets no listener here, because an AlertDialog closes on button
        // clicks; the handler set in onShow keeps it open during encryption.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.auth_pwd_setup_complete)
                .setPositiveButton(R.string.auth_pwd_setup_button_ok, null)
                .setNegativeButton(R.string.auth_pin_setup_button_cancel, null)
                .create()
                ;
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override public void onShow(DialogInterface dialog)
    {
        // The dialog's buttons exist only once it is shown, so the click handler is attached here.
        Button button = DialogUtils.getAlertButton(this, AlertDialog.BUTTON_POSITIVE);

        if (null != button)
        {
            button.setOnClickListener(this);
        }
    }

    @Override public void onClick(View v)
    {
        // start encryption
        PasswordModule   pwdMod = (PasswordModule) LibraryApp.getCurrent().getAuthFactory().getModule("password_auth_module");
        // The user being encrypted is the app's current user, captured for the callbacks.
        final User currentUser = LibraryApp.getCurrent().getCurrentUser();

        pwdMod.encryptUserAsync(currentUser, new Callback<Void>()
        {
            @Override public void onSuccess(Void ignored)
            {
                // Results are used only while attached; the user is saved before the listener
                // hears of the success.
                if (null != mListener)
                {
                    currentUser.save();
                    mListener.onAuthSuccess(currentUser);
                    dismiss();
                }
            }

            @Override public void onError(IncrowdException error)
            {
                // As on success, a detached dialog has no fragment manager to dismiss it with.
                if (null != mListener)
                {
                    mListener.onError(error);
                    dismiss();
                }
            }
        });

        // Both buttons are disabled as soon as encryption starts, so it cannot start twice or be
        // cancelled midway.
        DialogUtils.enableAlertButton(this, AlertDialog.BUTTON_POSITIVE, false);
        DialogUtils.enableAlertButton(this, AlertDialog.BUTTON_NEGATIVE, false);
    }
}
