package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.model.Session;

/**
 * Provider for the session: fires the login and logout jobs. The login result is received by
 * AuthLoginHandler, and SessionProcessorImpl notifies this provider's listeners.
 */
public class SessionProviderImpl extends BaseProvider implements SessionProvider {

    /**
     * Providers are only started once a login opens the storage, so login is not gated by
     * isStarted and uses the application context.
     */
    @Override
    public void login(String email, String password) {
        LibraryGlobals globals = LibraryApp.getGlobals();
        APIServiceHelper.sessionLogin(getJobContext(), email, password, globals.API_KEY, globals.API_SECRET);
    }

    /**
     * Without a session there is nothing to delete on the server, so nothing is fired.
     */
    @Override
    public void logout(Session session) {
        if (null != session) {
            APIServiceHelper.logoutSession(getJobContext(), session);
        }
    }

    private Context getJobContext() {
        return isStarted() ? getContext() : LibraryApp.getCurrent();
    }
}
