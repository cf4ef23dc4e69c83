/*
 * Drives a username and password login and reports the result to a screen. start registers a
 * receiver for session job broadcasts, login hands the credentials to the session provider and
 * marks the handler busy, and the receiver then finishes through onLoginSuccess or handleError.
 * stop unregisters the receiver and detaches the screen. Results that arrive while no screen is
 * attached reach neither the screen nor the busy flag.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.ui.screens.Screen;

public class AuthLoginHandler {
    
    Context mContext;
    User mUser;
    /**
     * True from a login call until a result reaches the screen or stop runs; while it is set,
     * further login calls are ignored.
     */
    boolean mIsBusy;
    
    AuthLoginScreen mScreen;
    
    final BaseApiReceiver mSessionJobCallback = new BaseApiReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            // Success is judged from the app's current session rather than from the intent, and
            // only a valid session counts.
            Session session = LibraryApp.getCurrent().getCurrentSession();
            if (session != null && true == session.isValid()) {
                // Copies the server ids onto the user passed to login before the screen receives
                // that user.
                mUser.setApiUserId(session.getUserId());
                mUser.setApiWhitelabelId(session.getWhitelabelId());
                onLoginSuccess();
            } else {
                handleError(new IncrowdException(ErrorCodes.APP_AUTH_CHECK_TIME));
            }
        }

        @Override
        public boolean onError(Intent intent, IncrowdException exception) {
            handleError(exception);
            // Returning true marks the error as handled here.
            return true;
        }
    };
    
    public void start(Context context, AuthLoginScreen screen){
        mContext = context;
        mScreen = screen;
        
        IntentFilter filter = new IntentFilter("api.SessionPostJob.JOB_CALLBACK");
        // Both actions are delivered to the same receiver.
        filter.addAction("api.servicejobs.SESSION_UNAUTHORIZED_CALLBACK");
        mSessionJobCallback.register(mContext, filter);
    }

    /**
     * Login the user; the result arrives through the session callback.
     */
    public void login(User user) {
        if (isBusy()==false) {
            // The user is kept so the callback can fill in its ids and hand it back to the screen.
            mUser = user;

            SessionProvider provider = LibraryApp.getCurrent().getDataProviderHolder().get(SessionProvider.class);
            provider.login(mUser.getUserName(), mUser.getPassword());

            setIsBusy(true);
        }
    }

    /**
     * Mirrors every busy change to the screen, if one is attached.
     */
    private void setIsBusy(boolean isBusy) {
        mIsBusy=isBusy;
        if (mScreen != null) {
            mScreen.setIsBusy(mIsBusy);
        }
    }

    public boolean isBusy() {
        return this.mIsBusy;
    }

    public void stop(Context context){
        if (mScreen != null) {
            // Unregisters only while a screen is attached, so a repeated stop, or a stop without
            // start, does nothing.
            mSessionJobCallback.unregister(context);
            mScreen = null;
            setIsBusy(false);
        }
    }

    public void onLoginSuccess(){
        // With no screen attached, the success is dropped and the busy flag stays set.
        if (mScreen != null) {
            mScreen.onSuccess(mUser);
            setIsBusy(false);
        }
    }

    public void handleError(IncrowdException e) {
        // With no screen attached, the error is dropped and the busy flag stays set.
        if (mScreen != null) {
            mScreen.onError(e);
            setIsBusy(false);
        }
    }

    /**
     * The screen side of the handler: it receives the logged-in user and busy changes, and errors
     * arrive through the onError it inherits from Screen.
     */
    public interface AuthLoginScreen extends Screen {
        void onSuccess(User mUser);

        void setIsBusy(boolean isBusy);
    }
}
