package com.fendevo.android.core.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.Defines;
import com.welvodex.incrowd.android.framework.activity.loading.LoadingActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.dialogs.InAppStatusDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.UserStorage;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.StatusMessagePresenter;
import com.fendevo.android.core.presenters.impl.StatusMessagePresenterImpl;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The login screen: hosts the login fragment of an auth module, shows the service status and, once
 * logged in, runs LoadingActivity and opens the content.
 */
public class LoginActivity extends AppCompatActivity implements AuthLoginListener {

    protected static final String TAG = "LoginActivity";
    protected static final int REQUEST_LOADING = 1;
    private static final String TAG_STATUS_DIALOG = "InAppStatusDialog";

    private StatusMessagePresenter mStatusPresenter;

    /**
     * A separate screen, so a failed status check is not reported as a login error.
     */
    private final StatusMessageScreen mStatusScreen = new StatusMessageScreen() {
        @Override
        public void onStatusMessage(StatusMessageApiResponses.StatusMessage message) {
            showStatusMessage(message);
        }

        @Override
        public void onError(IncrowdException e) {
            DLog.w(TAG, LoginActivity.this.getClass().getSimpleName() + ".onError() status check failed", e);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent screenshots unless they are enabled
        if (false == LibraryApp.getGlobals().SCREENSHOT_ENABLED) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_login);

        // A recreated activity gets its login fragments back from the fragment manager.
        if (null == savedInstanceState) {
            showLogin(getStoredUser());
        }

        // Attaching starts the status check.
        mStatusPresenter = new StatusMessagePresenterImpl();
        mStatusPresenter.attachScreen(mStatusScreen);
    }

    @Override
    protected void onDestroy() {
        mStatusPresenter.detachScreen();
        super.onDestroy();
    }

    /**
     * The user the login intent names (a notification for that user), else the last one logged in;
     * null when neither is stored.
     */
    @Nullable
    protected User getStoredUser() {
        UserStorage storage = LibraryApp.getCurrent().getUserStorage();
        User user = null;

        int userId = getIntent().getIntExtra(Defines.EXTRA_USER_ID, Defines.UNKOWN_ID);
        if (Defines.UNKOWN_ID != userId) {
            user = storage.getUser(userId);
        }

        if (null == user) {
            String userName = new SecurePreferences(this).getString(Defines.PREFS_LAST_LOGGED_IN_USER, null);
            if (false == TextUtils.isEmpty(userName)) {
                user = storage.getUser(userName);
            }
        }
        return user;
    }

    /**
     * The password module's fragment is the root; a user with another module gets that module's
     * fragment on top, which cancelModule pops again.
     */
    protected void showLogin(@Nullable User user) {
        AuthFactory authFactory = LibraryApp.getCurrent().getAuthFactory();
        AuthModule passwordModule = authFactory.getDefaultModule();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_container, createLoginFragment(passwordModule, user))
                .commit();

        if (null != user) {
            AuthModule userModule = authFactory.getModule(user.getAuthModuleKey());
            if (null != userModule && passwordModule != userModule) {
                startModule(userModule, user);
            }
        }
    }

    protected Fragment createLoginFragment(@NonNull AuthModule module, @Nullable User user) {
        Fragment fragment = module.createLoginFragment();
        if (null != user) {
            Bundle args = new Bundle();
            args.putSerializable(AuthModule.EXTRA_LOGIN_USER, user);
            fragment.setArguments(args);
        }
        return fragment;
    }

    protected void showStatusMessage(StatusMessageApiResponses.StatusMessage message) {
        FragmentManager fm = getSupportFragmentManager();
        // An empty message means there is nothing to report; a shown one is not stacked again.
        if (TextUtils.isEmpty(message.getMessage()) || fm.isStateSaved() || null != fm.findFragmentByTag(TAG_STATUS_DIALOG)) {
            return;
        }
        InAppStatusDialogFragment.newDialog(message).show(fm, TAG_STATUS_DIALOG);
    }

    // < AuthLoginListener >

    @Override
    public void startModule(@NonNull AuthModule module, @Nullable User user) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_container, createLoginFragment(module, user))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void cancelModule() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The session is set and the storage open: the user becomes the current one, then the loading
     * activity runs for its result.
     */
    @Override
    public void onAuthSuccess(User user) {
        LibraryApp.getCurrent().setCurrentUser(user);
        new SecurePreferences(this).edit().putString(Defines.PREFS_LAST_LOGGED_IN_USER, user.getUserName()).apply();

        startActivityForResult(new Intent(this, LoadingActivity.class), REQUEST_LOADING);
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        LibraryApp.getCurrent().getExceptionHandler().handleLoginError(this, exception);
    }

    // </ AuthLoginListener >

    /**
     * RESULT_OK opens the content; a cancelled result carries the error of the menu load, if any,
     * and stays on the login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_LOADING == requestCode) {
            if (RESULT_OK == resultCode) {
                openContent();
            } else if (null != data) {
                onError(IncrowdException.fromIntent(data));
            }
        }
    }

    /**
     * The route of the login intent (from a notification) is handed on to the content activity.
     */
    protected void openContent() {
        User user = LibraryApp.getCurrent().getCurrentUser();
        Route route = Route.cast(getIntent().getSerializableExtra(Defines.EXTRA_ROUTE));

        startActivity(IntentBuilder.get().openContentActivity(user.getApiWhitelabelId(), user.getApiUserId(), route));
        finish();
    }
}
