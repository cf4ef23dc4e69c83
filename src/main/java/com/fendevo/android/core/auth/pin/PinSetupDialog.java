/*
 * Lets the current user choose a five-digit PIN and encrypts the user with it, in an alert dialog
 * with a single positive button. mViewState drives the view through INPUT, PROGRESS and COMPLETED.
 * A valid PIN moves it to PROGRESS and calls encryptUserAsync; success moves it to COMPLETED and
 * saves the user, and an error returns it to INPUT. The positive button reads cancel except when
 * completed, is disabled during PROGRESS, and reports success to the parent AuthListener only when
 * pressed in COMPLETED. onAttach must run before onCreateDialog, because it sets the starting
 * state that the view setup relies on.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.PinCodeText;

public class PinSetupDialog extends AppCompatDialogFragment
        implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {
    AuthListener mListener;
    PinAuthModule mPinModule;
    User mUser;

    ProgressBar mProgress;
    PinCodeText mPinView;
    TextView mCompleteText;

    private enum State { INPUT, PROGRESS, COMPLETED }
    /**
     * Current view state. switchToState compares against it and does nothing when the new state is
     * the same.
     */
    State mViewState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = FragmentUtils.getParent(this, AuthListener.class, true);
        mPinModule = (PinAuthModule)LibraryApp.getCurrent().getAuthFactory().getModule(PinAuthModule.KEY);
        mUser = LibraryApp.getCurrent().getCurrentUser();

        // Each attach restarts the flow at input.
        mViewState = State.INPUT;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_authentication_pin, null);
        mCompleteText = root.findViewById(R.id.complete);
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
                // Clearing the field after an error also triggers this; the empty text fails
                // verifyPinCode, so nothing is encrypted.
                if (true == TextUtils.isDigitsOnly(editable)) {
                    onCheckPinCode(editable.toString());
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.auth_pin_setup_message)
                .setPositiveButton(R.string.auth_pin_setup_button_cancel, this)
                .setView(root)
                .create();


        // Setup views
        mCompleteText.setText(getString(R.string.auth_pin_setup_complete));
        // The initial visibility is set by hand because the switchToState call below changes
        // nothing while mViewState is already INPUT.
        mCompleteText.setAlpha(0);
        mCompleteText.setVisibility(View.GONE);
        mPinView.setAlpha(1);
        mPinView.setVisibility(View.VISIBLE);

        // Manually configure same as state class
        switchToState(State.INPUT);

        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        KeyboardUtils.showKeyboard(mPinView);
    }

    protected void onCheckPinCode(String pinCode) {
        if (mPinModule.verifyPinCode(pinCode)) {
            // Switching to PROGRESS first hides the field and disables the button. If
            // encryptUserAsync rejects the PIN, it calls back at once and handleError returns the
            // view to INPUT.
            switchToState(State.PROGRESS);
            mPinModule.encryptUserAsync(mUser, pinCode, mCallback);
        }
    }

    Callback<Void> mCallback = new Callback<Void>() {
        @Override
        public void onSuccess(Void value) {
            // Results that arrive after the dialog is gone are dropped.
            if (DialogUtils.isVisible(PinSetupDialog.this)) {
                KeyboardUtils.hideKeyboard(mPinView);
                handleAuthSuccess();
            }
        }

        @Override
        public void onError(IncrowdException e) {
            if (DialogUtils.isVisible(PinSetupDialog.this)) {
                handleError(e);
            }
        }
    };

    protected void handleAuthSuccess() {
        switchToState(State.COMPLETED);
        // The user is saved only after a successful encryption; the listener is not told until the
        // button is pressed in COMPLETED.
        mUser.save();
    }

    protected void handleError(IncrowdException e) {
        switchToState(State.INPUT);
        mPinView.setText("");

        final int errorCode = e.getCode();
        // For these two codes the user gets a short toast and a shaken field to try another PIN;
        // any other code goes to the listener while the dialog stays in INPUT.
        if ((23 == errorCode)
                || (22 == errorCode)) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.auth_pin_setup_error), Toast.LENGTH_SHORT);
            toast.show();
            mPinView.shakeIt();
        } else {
            mListener.onError(e);
        }
    }

    protected void switchToState(State viewState) {
        // Skipping a repeated state avoids restarting the fade animations and relabelling the
        // button.
        if (viewState == mViewState) {
            return;
        }
        mViewState = viewState;

        boolean isProgress = (mViewState == State.PROGRESS);
        boolean isComplete = (mViewState == State.COMPLETED);
        boolean isInput = (mViewState == State.INPUT);

        // Exactly one of the spinner, the completion text and the PIN field is shown. For example,
        // PROGRESS gives the spinner alpha 1, while the text and the field fade to 0 and become
        // GONE.
        mProgress.animate().alpha(isProgress?1:0);
        mProgress.setVisibility(isProgress?View.VISIBLE:View.GONE);

        mCompleteText.animate().alpha(isComplete?1:0);
        mCompleteText.setVisibility(isComplete?View.VISIBLE:View.GONE);

        mPinView.animate().alpha(isInput?1:0);
        mPinView.setVisibility(isInput?View.VISIBLE:View.GONE);

        // When no button is found, only the views change.
        Button button = DialogUtils.getAlertButton(this, AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            if (isComplete) {
                button.setText(R.string.auth_pin_setup_button_ok);
            } else {
                button.setText(R.string.auth_pin_setup_button_cancel);
            }
            button.setEnabled(!isProgress);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        // Any press of the positive button closes the dialog. Success is reported only after
        // encryption has completed, so pressing cancel in INPUT just closes it.
        if (AlertDialog.BUTTON_POSITIVE == button) {
            if (mViewState == State.COMPLETED) {
                mListener.onAuthSuccess(LibraryApp.getCurrent().getCurrentUser());
            }
        }
    }
}
