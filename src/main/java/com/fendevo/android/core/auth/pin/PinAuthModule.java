/*
 * Describes the PIN login method to the auth framework: its key, name, description and icon, plus
 * factories for the login fragment, the unlock dialog and the setup dialog. It also holds the PIN
 * format rule and the entry point for encrypting a user with a PIN, both of which those screens
 * use.
 */
package com.fendevo.android.core.auth.pin;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;

public class PinAuthModule implements AuthModule {

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    @StringRes
    public int getName() {
        return R.string.auth_pin_name;
    }

    @Override
    @StringRes
    public int getDescription() {
        return R.string.auth_pin_description;
    }

    @Override
    @DrawableRes
    public int getIcon() {
        return R.drawable.ic_apps_white_24dp;
    }

    @Override
    public boolean isAvailable() {
        // The PIN method is offered unconditionally.
        return true;
    }

    @Override
    public Fragment createLoginFragment() {
        return new PinLoginFragment();
    }

    @Override
    public DialogFragment createAuthDialog() {
        return new PinAuthDialog();
    }

    @Override
    public DialogFragment createSetupDialog() {
        return new PinSetupDialog();
    }

    public boolean verifyPinCode(String pinCode) {
        // A PIN must be exactly five characters, all digits: "12345" passes, while null, "1234"
        // and "12a45" fail.
        return (pinCode != null) && (5 == pinCode.length()) && TextUtils.isDigitsOnly(pinCode);
    }

    public void encryptUserAsync(User user, String pinCode, Callback<Void> callback) {
        // An invalid PIN is reported through the callback right away, on the calling thread, and
        // never reaches the user object.
        if (verifyPinCode(pinCode) == false) {
            callback.onError(new IncrowdException(ErrorCodes.APP_USER_INVALID_PARAMS));
        } else {
            user.encryptAsync(this, pinCode, callback);
        }
    }

    /**
     * Key under which the factory registers this module; the dialogs and the fragment use it to
     * fetch and cast the module.
     */
    public static final String KEY = "pin_code_auth_module";
}
