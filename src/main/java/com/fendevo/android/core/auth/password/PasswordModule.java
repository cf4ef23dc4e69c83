/*
 * Describes the password login method as an AuthModule: its name, description and icon resources,
 * availability from a global flag, its key, which doubles as the encryption key, and factories for
 * the login fragment, auth dialog and setup dialog.
 */
package com.fendevo.android.core.auth.password;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;

public class PasswordModule implements AuthModule
{
    public static final String TAG = "PasswordAuth";

    @Override public @StringRes int getName()
    {
        return R.string.auth_pwd_name;
    }
    @Override public @StringRes int getDescription()
    {
        return R.string.auth_pwd_description;
    }
    @Override public @DrawableRes int getIcon()
    {
        // 0 means no icon; PasswordLoginFragment never loads an icon for this module anyway.
        return 0;
    }

    @Override public boolean isAvailable()
    {
        return LibraryApp.getGlobals().AUTH_MODULE_PWD_SAVE_PASSWORD;
    }

    public String getEncryptionKey()
    {
        // The key used by User.encryptAsync and decryptAsync is the module key itself.
        return getKey();
    }

    @Override public String getKey()
    {
        return "password_auth_module";
    }

    @Override public Fragment createLoginFragment()
    {
        return new PasswordLoginFragment();
    }

    @Override public DialogFragment createAuthDialog()
    {
        return new PasswordAuthDialog();
    }

    @Override public DialogFragment createSetupDialog()
    {
        return new PasswordSetupDialog();
    }

    public void encryptUserAsync(final User user, Callback<Void> callback)
    {
        // PasswordLoginFragment later decrypts with this same module and key.
        user.encryptAsync(this, getEncryptionKey(), callback);
    }
}
