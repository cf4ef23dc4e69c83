/*
 * A login screen that takes a username and password, can fill in the password by decrypting a
 * remembered user's stored credentials, and hands the login to an AuthLoginHandler. onAttach gets
 * the storage, the factory, the password module and the parent listener; onViewCreated binds the
 * views, restores the remember switch and may start decryption; onResume and onStop start and stop
 * the handler, which reports back through setIsBusy, onSuccess and onError. Typing a username
 * looks up a stored user and sets a tappable icon on the password field that opens that user's
 * other auth module. mUser and both boolean flags are shared between the UI handlers and the async
 * decryption callbacks.
 */
package com.fendevo.android.core.auth.password;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.UserStorage;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.utils.stylar.Stylar;

public class PasswordLoginFragment extends Fragment
    implements View.OnClickListener, AuthLoginHandler.AuthLoginScreen
{
    /**
     * Simple name of the runtime class, used as a prefix in log messages, so a subclass logs under
     * its own name.
     */
    public final String CLASS = getClass().getSimpleName();

    AuthFactory mAuthFactory;
    UserStorage mUserStorage;

    PasswordModule mPwdModule;
    AuthLoginListener mLoginListener;
    AuthLoginHandler mLoginHandler;

    User mUser;

    EditText mUsernameText;
    EditText mPasswordText;
    SwitchCompat mRememberSwitch;
    Button mLoginButton;
    Button mForgotButton;
    ProgressBar mProgress;

    /**
     * True only while the password field holds the value decrypted from storage; any edit clears
     * it through mPasswordWatch, and handleError reads it to report a changed password instead of
     * bad credentials.
     */
    boolean mUsingDecryptedPassword = false;
    /**
     * True from the start of decryptAsync until a callback that still applies finishes; it keeps
     * the form busy and the keyboard hidden, including after the view is recreated.
     */
    boolean mIsDecryptingPassword   = false;

    @Override public void onAttach(Context context)
    {
        super.onAttach(context);

        mUserStorage = LibraryApp.getCurrent().getUserStorage();
        mAuthFactory = LibraryApp.getCurrent().getAuthFactory();
        // This key is the same string PasswordModule.getKey() returns; the cast throws
        // ClassCastException if the factory maps that key to another module type.
        mPwdModule   = (PasswordModule) mAuthFactory.getModule("password_auth_module");
        // The parent that receives startModule, onError and onAuthSuccess calls from this screen.
        mLoginListener = FragmentUtils.getParent(this, AuthLoginListener.class, true);

        // A new handler is made on each attach and dropped in onDetach; it runs only between
        // onResume and onStop.
        mLoginHandler = new AuthLoginHandler();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The user argument is optional; without it mUser stays null until a typed username
        // matches a stored user.
        if (null != args && args.containsKey("EXTRA_USER"))
        {
            mUser = (User) getArguments().getSerializable("EXTRA_USER");
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
                                                 ViewGroup container,
                                                 Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_login_module_pwd, container, false);
    }

    @Override public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        mUsernameText = v.findViewById(R.id.username);
        mPasswordText = v.findViewById(R.id.password);
        mRememberSwitch = v.findViewById(R.id.remember);
        mLoginButton = v.findViewById(R.id.submit);
        mForgotButton = v.findViewById(R.id.forgot);
        mProgress = v.findViewById(R.id.spinner);

        mLoginButton.setOnClickListener(this);
        mForgotButton.setOnClickListener(this);

        SecurePreferences prefs = new SecurePreferences(getActivity());
        // Defaults to true when nothing was saved; the value is written only after a successful
        // login in handleAuthSuccess.
        boolean defaultRemember = prefs.getBoolean("login.auth.pwd.remember", true);
        mRememberSwitch.setChecked(defaultRemember);

        // The text watchers are attached only further down, so filling in the username here does
        // not run onUsernameChanged.
        if (null != mUser && true == defaultRemember)
        {
            mUsernameText.setText(mUser.getUserName());
            mUsernameText.setSelection(mUsernameText.length());

            String mod = mUser.getAuthModuleKey();
            AuthModule module = getAuthFactory().getModule(mod);

            // Decryption runs only when the user's saved module is the very password module
            // instance; any other module is shown as an icon instead.
            if(mPwdModule == module)
            {
                mIsDecryptingPassword = true;
                setIsBusy(true);
                // The callbacks check that the fragment is visible and that mUser is still this
                // user, so a result that arrives after the view is gone or the username changed is
                // ignored.
                final User tempUser = mUser;

                mUser.decryptAsync(mPwdModule, mPwdModule.getEncryptionKey(), new Callback<Void>()
                {
                    @Override public void onSuccess(Void aVoid)
                    {
                        if (isVisible() && mUser == tempUser)
                        {
                            mPasswordText.setText(tempUser.getPassword());
                            mPasswordText.setSelection(mPasswordText.length());
                            mPasswordText.requestFocus();
                            mIsDecryptingPassword = false;
                            // Set only after setText, because if mPasswordWatch is already
                            // attached, setText clears this flag.
                            mUsingDecryptedPassword = true;
                            KeyboardUtils.hideKeyboard(mUsernameText);
                            KeyboardUtils.hideKeyboard(mPasswordText);
                            setIsBusy(false);
                        }
                    }

                    @Override public void onError(IncrowdException e)
                    {
                        if (isVisible() && mUser == tempUser)
                        {
                            // On failure the user's saved module is reset and stored, and the
                            // field is emptied for manual entry.
                            tempUser.resetAuthModule();
                            tempUser.save();
                            mPasswordText.setText("");
                            KeyboardUtils.showKeyboard(mPasswordText);
                            mIsDecryptingPassword = false;
                            mUsingDecryptedPassword = false;
                            setIsBusy(false);
                        }
                    }
                });
            }
        }

        updateAuthModuleIcon();

        mUsernameText.addTextChangedListener(mUsernameWatch);
        mPasswordText.addTextChangedListener(mPasswordWatch);
        // A tap released over the password field's right-hand drawable opens the user's other auth
        // module.
        mPasswordText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    Drawable[] dr = mPasswordText.getCompoundDrawables();
                    // Compound drawables come as left, top, right, bottom, so index 2 is the icon
                    // set by updateAuthModuleIcon.
                    Drawable d = dr[2];
                    if (d != null)
                    {
                        // The tap counts when its x lies within the icon's width of the field's
                        // right edge; returning true consumes the event.
                        if (event.getRawX() >= mPasswordText.getRight() - d.getBounds().width())
                        {
                            onSwitchAuth();
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        // After a view is recreated, the busy state is rebuilt from a running decryption or a
        // login still in progress in the handler.
        boolean busy = mIsDecryptingPassword || (null != mLoginHandler && mLoginHandler.isBusy());
        setIsBusy(busy);
    }

    @Override public void onResume()
    {
        super.onResume();
        // Paired with stop in onStop; while started, the handler may call setIsBusy, onSuccess and
        // onError on this screen.
        mLoginHandler.start(getActivity(), this);

        updateAuthModuleIcon();

        // The keyboard goes to the username if it is empty, else to the password, but stays hidden
        // while decryption will fill the password.
        if(!mIsDecryptingPassword)
        {
            if (TextUtils.isEmpty(mUsernameText.getText().toString()))
            {
                KeyboardUtils.showKeyboard(mUsernameText);
            }
            else
            {
                KeyboardUtils.showKeyboard(mPasswordText);
            }
        }
        else
        {
            KeyboardUtils.hideKeyboard(mUsernameText);
            KeyboardUtils.hideKeyboard(mPasswordText);
        }
    }

    @Override public void onStop()
    {
        mLoginHandler.stop(getActivity());
        super.onStop();
    }

    @Override public void onDestroyView()
    {
        // Views are released here; the async callbacks check isVisible(), which is false once the
        // view is gone, before touching them.
        mUsernameText = null;
        mPasswordText = null;
        mRememberSwitch = null;
        mLoginButton = null;
        mForgotButton = null;
        mProgress = null;

        super.onDestroyView();
    }

    @Override public void onDetach()
    {
        super.onDetach();

        mUserStorage = null;
        mAuthFactory = null;
        mPwdModule = null;
        mLoginListener = null;
        mLoginHandler = null;
    }

    @Override public void onClick(View v)
    {
        if (R.id.submit == v.getId())
        {
            onLoginPressed();
        }
        else if (R.id.forgot == v.getId())
        {
            // Opens the forgot-password address from the app globals with ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LibraryApp.getGlobals().API_PATH_FORGOT_PASS));
            startActivity(intent);
        }
    }

    protected AuthFactory getAuthFactory()
    {
        return mAuthFactory;
    }
    protected UserStorage getUserStorage()
    {
        return mUserStorage;
    }

    protected void onUsernameChanged(String username)
    {
        // Each distinct username looks up a stored user; setUser also accepts null when no user
        // matches.
        User user = getUserStorage().getUser(username);
        setUser(user);
    }

    protected void onSwitchAuth()
    {
        // Without a matched user there is no module to switch to.
        if (null == mUser)
        {
            return;
        }

        String mod = mUser.getAuthModuleKey();
        AuthModule module = getAuthFactory().getModule(mod);

        if (null != module)
        {
            mLoginListener.startModule(module, mUser);
        }
        else
        {
            // The saved module key no longer resolves, so the icon is refreshed, which removes it.
            updateAuthModuleIcon();
        }
    }

    protected void setUser(User user)
    {
        // Users are compared by name with null-safe TextUtils.equals: if mUser is "bob" and the
        // lookup returns another "bob" object, mUser is kept as it is.
        String uNameNow = mUser != null ? mUser.getUserName() : null;
        String uNameThen = user != null ? user.getUserName() : null;

        if (TextUtils.equals(uNameNow, uNameThen))
        {
            return;
        }

        mUser = user;
        updateAuthModuleIcon();
    }

    protected void updateAuthModuleIcon()
    {
        // An icon appears only for a module other than the password module whose icon resource
        // loads; otherwise the drawable is removed.
        AuthModule module = null;

        if (null != mUser)
        {
            String mod = mUser.getAuthModuleKey();
            module = getAuthFactory().getModule(mod);
        }

        Drawable icon = null;

        if (null != module && mPwdModule != module)
        {
            try
            {
                icon = getResources().getDrawable(module.getIcon());
            }
            catch (Resources.NotFoundException err)
            {
                // no icon shown
            }
        }

        if (null != icon)
        {
            Stylar.get().tint(icon, R.style.Image_Login_Password_Accessory);
        }

        mPasswordText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    @Override public void setIsBusy(boolean busy)
    {
        mLoginButton.setEnabled(!busy);
        mForgotButton.setEnabled(!busy);
        mPasswordText.setEnabled(!busy);
        mUsernameText.setEnabled(!busy);
        mRememberSwitch.setEnabled(!busy);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void onLoginPressed()
    {
        // Presses are ignored while a login is running.
        if (mLoginHandler.isBusy())
        {
            return;
        }

        if (verifyLogin())
        {
            // Uses the stored user matched by name, or creates one from the typed text; the
            // password is trimmed, the username is not.
            User  user = mUser;

            if (null == user)
            {
                String  username = mUsernameText.getText().toString();
                user = getUserStorage().createUser(username);
            }

            String password = mPasswordText.getText().toString().trim();
            user.setPassword(password);

            mLoginHandler.login(user);

            // Kept so handleError can update this user if the handler reports bad credentials.
            mUser = user;
        }
    }

    private boolean verifyLogin()
    {
        // Only the first empty field gets an error, and neither value is trimmed here.
        if(true == mUsernameText.getText().toString().isEmpty())
        {
            mUsernameText.setError(getString(R.string.auth_pwd_error_no_username));
            return false;
        }

        if(true == mPasswordText.getText().toString().isEmpty())
        {
            mPasswordText.setError(getString(R.string.auth_pwd_error_no_password));
            return false;
        }

        return true;
    }

    protected void handleError(IncrowdException error)
    {
        DLog.i(PasswordModule.TAG, CLASS + ".handleError()", error);

        // Nothing is done once the fragment is detached.
        if (!isAdded())
        {
            return;
        }

        if (ErrorCodes.API_INVALID_CREDENTIALS == error.getCode())
        {
            // On bad credentials the saved module is cleared, but modules stay on offer if the
            // user had one or was already offered them.
            boolean offerModules = mUser.hasAuthModule() || mUser.getOfferAuthModules();
            mUser.resetAuthModule();
            mUser.setOfferAuthModules(offerModules);
            mUser.save();

            // If the rejected password was the decrypted one, the error is wrapped as a changed
            // password and the stale value cleared.
            if (true == mUsingDecryptedPassword)
            {
                error = new IncrowdException(ErrorCodes.APP_AUTH_PWD_CHANGED, error);
                mPasswordText.setText("");
            }
        }

        mLoginListener.onError(error);
    }

    @Override public void onError(IncrowdException error)
    {
        handleError(error);
    }

    @Override public void onSuccess(User user)
    {
        DLog.i(PasswordModule.TAG, CLASS + ".onAuthSuccess()");
        handleAuthSuccess(user);
    }

    protected void handleAuthSuccess(User user)
    {
        // The remember choice is saved only after a successful login.
        boolean remember = mRememberSwitch.isChecked();
        new SecurePreferences(this.getActivity())
                .edit()
                .putBoolean("login.auth.pwd.remember", remember)
                .apply()
        ;

        user.save();
        mLoginListener.onAuthSuccess(user);
    }

    final TextWatcher mUsernameWatch = new TextWatcher()
    {
        // Starts null, so the first afterTextChanged always reports the name.
        String previousValue = null;

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override public void afterTextChanged(Editable s)
        {
            String value = s.toString();

            if (null == previousValue || false == TextUtils.equals(previousValue, value))
            {
                previousValue = value;
                onUsernameChanged(value);
            }
        }
    };

    final TextWatcher mPasswordWatch = new TextWatcher()
    {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override public void afterTextChanged(Editable s)
        {
            // Any edit means the password is no longer the decrypted one.
            mUsingDecryptedPassword = false;
        }
    };
}
