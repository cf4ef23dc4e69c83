/*
 * Prompts the current user for a five-digit PIN in an alert dialog and, once a valid code has been
 * typed, asks the user object to decrypt itself with it. onAttach must run before onCreateDialog,
 * because it fills the listener, PIN module and user that the text watcher and callback use later.
 * Each text change goes through onCheckPinCode, which starts decryptAsync. Its callback either
 * reports success to the parent AuthListener and dismisses, or clears the field and then shakes it
 * or forwards the error. showProgress swaps the PIN field and the spinner while decryption runs.
 */
package com.fendevo.android.core.auth.pin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvodex.android.cdac.utils.DialogUtils;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.PinCodeText;

public class PinAuthDialog extends AppCompatDialogFragment
        implements DialogInterface.OnShowListener {
    /**
     * Parent that receives the final success and any error other than a bad password; it is found
     * through FragmentUtils.getParent when the dialog attaches.
     */
    AuthListener mListener;
    PinAuthModule mPinModule;
    User mUser;

    ProgressBar mProgress;
    PinCodeText mPinView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = FragmentUtils.getParent(this, AuthListener.class, true);
        // The module is looked up by its KEY and cast, so the factory must register a
        // PinAuthModule under that key.
        mPinModule = (PinAuthModule)LibraryApp.getCurrent().getAuthFactory().getModule(PinAuthModule.KEY);
        // The user is read once, on attach, and decryption runs against this instance.
        mUser = LibraryApp.getCurrent().getCurrentUser();
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_authentication_pin, null);
        mProgress = root.findViewById(R.id.spinner);
        mPinView = root.findViewById(R.id.pin);

        mPinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field with setText("") also lands here; that text fails the
                // five-character rule in verifyPinCode, so nothing starts.
                if (true == TextUtils.isDigitsOnly(editable)) {
                    onCheckPinCode(editable.toString());
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.auth_pin_auth_message)
                .setView(root)
                .create();

        dialog.setOnShowListener(this);
        // Start in input mode, with the spinner hidden and the PIN field shown.
        showProgress(false);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        KeyboardUtils.showKeyboard(mPinView);
    }

    protected void onCheckPinCode(String pinCode) {
        // Only a complete code starts decryption: "1234" is ignored until a fifth digit makes
        // "12345".
        if (mPinModule.verifyPinCode(pinCode)) {
            showProgress(true);
            mUser.decryptAsync(mPinModule, pinCode, mCallback);
        }
    }

    Callback<Void> mCallback = new Callback<Void>() {
        @Override
        public void onSuccess(Void value) {
            // The result can arrive after the dialog has closed; it is then dropped, so no views
            // or listener are touched.
            if (DialogUtils.isVisible(PinAuthDialog.this)) {
                KeyboardUtils.hideKeyboard(mPinView);
                handleAuthSuccess();
            }
        }

        @Override
        public void onError(IncrowdException e) {
            if (DialogUtils.isVisible(PinAuthDialog.this)) {
                handleError(e);
            }
        }
    };

    protected void handleAuthSuccess() {
        showProgress(false);
        // Success is reported with the user held by LibraryApp rather than mUser, and the dialog
        // is dismissed only after the listener has been told.
        mListener.onAuthSuccess(LibraryApp.getCurrent().getCurrentUser());
        dismiss();
    }

    protected void handleError(IncrowdException e) {
        showProgress(false);
        mPinView.setText("");

        // A wrong PIN keeps the dialog open for another try; every other error goes to the
        // listener, and the dialog also stays open.
        if (ErrorCodes.APP_USER_BAD_PASSWORD == e.getCode()) {
            mPinView.shakeIt();
        } else {
            mListener.onError(e);
        }
    }

    protected void showProgress(boolean isVisible) {
        mProgress.animate().alpha(isVisible?1:0);
        // The spinner is made INVISIBLE and keeps its space, while the PIN field becomes GONE and
        // gives its space up.
        mProgress.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);

        mPinView.animate().alpha(isVisible?0:1);
        mPinView.setVisibility(isVisible?View.GONE:View.VISIBLE);
    }
}
