/*
 * Contract for one authentication method: resource ids for its name, description and icon, a key
 * for the factory registry, an availability check, and factories for its login fragment and its
 * auth and setup dialogs.
 */
package com.fendevo.android.core.auth;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public interface AuthModule {
    

    String  EXTRA_LOGIN_USER="EXTRA_USER";

    @StringRes
    int getName();

    @StringRes
    int getDescription();
    
    @DrawableRes
    int getIcon();

    String getKey();

    boolean isAvailable();

    Fragment createLoginFragment();

    DialogFragment createAuthDialog();

    DialogFragment createSetupDialog();
}
