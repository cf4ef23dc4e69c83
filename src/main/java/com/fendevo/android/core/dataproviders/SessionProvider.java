/*
 * Contract for signing in with email and password and for ending a given Session; neither call
 * returns a value.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Session;

public interface SessionProvider extends DataProvider {
    void login(String email, String password);
    void logout(Session session);
}
