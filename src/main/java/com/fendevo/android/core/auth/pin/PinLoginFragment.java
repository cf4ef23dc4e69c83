/*
 * Login screen that asks a known user for a PIN, unlocks the user with it and then signs the user
 * in. The user comes from the fragment arguments. onStart creates a fresh AuthLoginHandler and
 * onStop stops it, so logins can only start while the fragment is started. Typing a valid
 * five-digit PIN calls decryptAsync; on success, startLogin hands the user to the handler, which
 * reports back through onSuccess, onError and setIsBusy. handleError decides by error code whether
 * to allow another try, drop the PIN setup or pass the error to the parent AuthLoginListener.
 */
package com.fendevo.android.core.auth.pin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.PinCodeText;

public class PinLoginFragment
        extends Fragment
        implements AuthLoginHandler.AuthLoginScreen {
    AuthLoginHandler mLoginHandler;
    AuthLoginListener mLoginListener;
    PinAuthModule mPinModule;
    User mUser;

    TextView mUsernameText;
    PinCodeText mPinView;
    Button mCancelButton;
    ProgressBar mProgress;

    /**
     * Shared watcher, added in onViewCreated. It checks the whole current text on each change, and
     * decryption starts only once that text is a valid PIN.
     */
    TextWatcher mPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (true == TextUtils.isDigitsOnly(charSequence)) {
                onCheckPinCode(charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoginListener = FragmentUtils.getParent(this, AuthLoginListener.class, true);
        mPinModule = (PinAuthModule)LibraryApp.getCurrent().getAuthFactory().getModule(PinAuthModule.KEY);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if ((args != null) && (args.containsKey("EXTRA_USER"))) {
            // The user is read from the serializable "EXTRA_USER" argument, so callers must put it
            // there.
            mUser = (User)getArguments().getSerializable("EXTRA_USER");
        }
        // Without a user in the arguments the module is cancelled, and onViewCreated leaves the
        // user name empty.
        if (mUser == null) {
            mLoginListener.cancelModule();
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_module_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUsernameText = view.findViewById(R.id.username);
        mPinView = view.findViewById(R.id.pin);
        mCancelButton = view.findViewById(R.id.back);
        mProgress = view.findViewById(R.id.spinner);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginListener.cancelModule();
            }
        });

        if (mUser != null) {
            mUsernameText.setText(mUser.getUserName());
        }
        mPinView.addTextChangedListener(mPinWatcher);
        // onViewCreated runs before onStart, so on first creation mLoginHandler is still null and
        // the screen starts idle. When a view is rebuilt, the screen reflects the handler from the
        // last start.
        setIsBusy(mLoginHandler != null && mLoginHandler.isBusy());
    }

    @Override
    public void onStart() {
        super.onStart();
        mLoginHandler = new AuthLoginHandler();
        // A new handler is made on each start and bound to the activity here; onStop must release
        // it to pair with this call.
        mLoginHandler.start(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is raised each time the screen resumes and lowered again in onPause.
        KeyboardUtils.showKeyboard(mPinView);
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideKeyboard(mPinView);
        super.onPause();
    }

    @Override
    public void onStop() {
        mLoginHandler.stop(getActivity());
        super.onStop();
    }

    protected void onCheckPinCode(String pinCode) {
        if (mPinModule.verifyPinCode(pinCode)) {
            setIsBusy(true);
            // The busy state and the hidden keyboard cover the time until the decrypt callback
            // arrives.
            KeyboardUtils.hideKeyboard(mPinView);
            mUser.decryptAsync(mPinModule, pinCode, mDecryptCallback);
        }
    }

    Callback<Void> mDecryptCallback = new Callback<Void>() {
        @Override
        public void onSuccess(Void value) {
            // Results that arrive while the fragment is no longer visible are discarded, leaving
            // the UI and the listener untouched.
            if (isVisible() == false) {
                return; // Abort
            }
            setIsBusy(true);
            // A decrypted user moves straight on to the login, keeping the busy state.
            startLogin();
        }

        @Override
        public void onError(IncrowdException e) {
            if (isVisible() == false) {
                return; // Abort
            }
            setIsBusy(false);
            handleError(e);
        }
    };

    private void startLogin() {
        // A login already in progress is not started a second time.
        if (mLoginHandler.isBusy() == false) {
            mLoginHandler.login(mUser);
        }
    }

    protected void handleError(IncrowdException e) {
        DLog.i("PasswordAuth", getClass().getSimpleName() + ".onError()", e);

        mPinView.setText("");
        // A wrong PIN only shakes the cleared field, so the user can retry.
        if (ErrorCodes.APP_USER_BAD_PASSWORD == e.getCode()) {
            mPinView.shakeIt();
        } else if (ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS == e.getCode()) {
            // User has made to many attempts
            mUser.resetAuthModule();
            // The reset is saved before the module is cancelled and the max-attempts dialog is
            // shown.
            mUser.save();
            mLoginListener.cancelModule();
            GenericDialogFragment.newDialog(
                    null,
                    getString(R.string.auth_error_max_attempts),
                    R.string.ok)
                    .show(getFragmentManager(), "BruteForceDialog");
        }
        else if (ErrorCodes.API_INVALID_CREDENTIALS == e.getCode()) {
            // Invalid credentials drop the PIN setup, ask for auth modules to be offered again and
            // save the user. The error is then rewrapped as APP_AUTH_PWD_CHANGED, keeping the
            // original as its cause, before the module is cancelled.
            mUser.resetAuthModule();
            mUser.setOfferAuthModules(true);
            mUser.save();
            IncrowdException ie = new IncrowdException(ErrorCodes.APP_AUTH_PWD_CHANGED, e);
            mLoginListener.onError(ie);
            mLoginListener.cancelModule();
        }
        else {
            // Any other error goes to the parent unchanged, and this screen stays open.
            mLoginListener.onError(e);
        }
    }

    @Override
    public void onError(IncrowdException e) {
        // Errors from the login handler take the same path as decryption errors.
        handleError(e);
    }

    @Override
    public void setIsBusy(boolean isBusy) {
        // While busy, the cancel button is hidden so the module cannot be left in the middle of a
        // login.
        mCancelButton.setVisibility(isBusy ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(isBusy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(User user) {
        DLog.i("PasswordAuth", getClass().getSimpleName() + ".onAuthSuccess()");

        mLoginListener.onAuthSuccess(user);
    }
}
