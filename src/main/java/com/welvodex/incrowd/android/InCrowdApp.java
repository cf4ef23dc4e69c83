/*
 * Application class that builds the app-wide settings object from resource values. onCreate makes
 * sure a default FirebaseApp exists, then hands over to LibraryApp. getGlobalsInternal reads every
 * setting from string, boolean, integer and array resources into a new LibraryGlobals and returns
 * it.
 */
package com.welvodex.incrowd.android;

import android.content.res.Resources;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.fendevo.android.core.R;
import com.google.firebase.FirebaseApp;

/**
 * The application: fills the library globals from the settings resources (res/values/settings.xml).
 */
public class InCrowdApp extends LibraryApp {

    /**
     * FirebaseInitProvider sets up the default FirebaseApp before onCreate on a device, but a host
     * that installs no content providers (Robolectric) skips it, and LibraryApp's notification
     * controller needs it; on a device this returns the existing app.
     */
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }

    @Override
    protected LibraryGlobals getGlobalsInternal() {
        // Each call creates a new LibraryGlobals and reads the resources again; nothing is cached
        // here. A missing resource makes Resources throw NotFoundException.
        Resources res = getResources();
        LibraryGlobals globals = new LibraryGlobals();

        // The API settings are plain strings, except the certificate hashes, which are a string
        // array.
        globals.API_URL = res.getString(R.string.settings_api_url);
        globals.API_STATUS_URL = res.getString(R.string.settings_api_status_url);
        globals.API_KEY = res.getString(R.string.settings_api_key);
        globals.API_SECRET = res.getString(R.string.settings_api_secret);
        // getStringArray keeps the order and size of the array resource; an empty array resource
        // gives an empty array.
        globals.API_CERTIFICATE_HASHES = res.getStringArray(R.array.settings_api_certificate_hashes);
        globals.API_PATH_FORGOT_PASS = res.getString(R.string.settings_api_path_forgot_pass);

        globals.WHITELABEL_STRING_ID = res.getString(R.string.settings_whitelabel_string_id);
        globals.APP_ID = res.getString(R.string.settings_app_id);
        globals.APP_TYPE = res.getString(R.string.settings_app_type);
        globals.APP_DEBUG = res.getBoolean(R.bool.settings_app_debug);
        globals.APP_FLAVOR = res.getString(R.string.settings_app_flavor);
        globals.APP_VERSION_CODE = res.getInteger(R.integer.settings_app_version_code);
        // Both the code and the name must be assigned before the long form below joins them; with
        // that line moved above these, the long form would read "null (0)".
        globals.APP_VERSION_NAME = res.getString(R.string.settings_app_version_name);
        // e.g. "1.0.0 (1)"
        globals.APP_VERSION_NAME_LONG = globals.APP_VERSION_NAME + " (" + globals.APP_VERSION_CODE + ")";

        globals.AUTH_MODULES_ENABLED = res.getBoolean(R.bool.settings_auth_modules_enabled);
        globals.AUTH_MODULE_PWD_SAVE_PASSWORD = res.getBoolean(R.bool.settings_auth_module_pwd_save_password);
        globals.AUTH_MODULE_PIN_ENABLED = res.getBoolean(R.bool.settings_auth_module_pin_enabled);

        return globals;
    }
}
