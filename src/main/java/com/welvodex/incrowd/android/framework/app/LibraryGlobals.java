/*
 * Holds the library configuration: static version constants plus per-instance API, app, auth,
 * screenshot, timeout and cache settings, most of which start as null, false or -1 until the host
 * app fills them in. ensureValues checks the required settings and throws IncrowdException at the
 * first empty string, empty certificate-hash array or int still at -1. The remaining methods
 * derive values from these fields: a file provider authority, a Stage parsed from APP_FLAVOR, a
 * client header cached in a static field on the first call, and a Basic auth header.
 */
package com.welvodex.incrowd.android.framework.app;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.util.Locale;

/**
 * Buckle up for error messages: This will fail on unset values ;-)
 * 
 */
public class LibraryGlobals {

    /*
     * Library VERSION
     */
    public static int       LIBRARY_VERSION_CODE        = 2200;
    public static String    LIBRARY_VERSION_NAME        = "2.2.0";                      // MAJOR.MINOR.PATCH

    /*
     * CONFIGURATION
     */
    public static final int TIMEOUT_NEVER               = -9001;
    /**
     * 60 * 60 * 24 = 86400 seconds.
     */
    public static final int TIMEOUT_ONE_DAY             = 60 * 60 * 24;

    /*
     * API
     */
    public String           API_URL                     = null;
    public String           API_KEY                     = null;
    public String           API_SECRET                  = null;
    /**
     * ensureValues rejects both null and a zero-length array, so at least one hash must be set.
     */
    public String[]         API_CERTIFICATE_HASHES      = new String[0];
    public String           API_STATUS_URL              = "https://status.example/";
    public String           API_PATH_FORGOT_PASS        = null;

    /*
     * App
     */
    public String            WHITELABEL_STRING_ID        = null;
    public String            APP_ID                      = null;
    public String            APP_TYPE                    = null;
    public boolean           APP_DEBUG                   = false;
    /**
     * Should be one of the Stage value strings ("production", "accept", "neutral"); any other text
     * resolves to PROD.
     */
    public String            APP_FLAVOR                  = null;                     // see Stage enum
    /**
     * -1 is the unset value that ensureValues checks for.
     */
    public int               APP_VERSION_CODE            = -1;
    public String            APP_VERSION_NAME            = null;
    public String            APP_VERSION_NAME_LONG       = null;

    /*
     * Other
     */
    public boolean           AUTH_MODULES_ENABLED                   = false;

    public boolean           AUTH_MODULE_PWD_SAVE_PASSWORD          = false;
    public boolean           AUTH_MODULE_PIN_ENABLED                = false;
    public boolean           AUTH_MODULE_FINGERPRINT_ENABLED        = false;

    /*
     * Screenshot capability
     */
    public boolean           SCREENSHOT_ENABLED                     = false;

    /*
     * Timeouts
     */
    public int               MENU_REFRESH_TIMEOUT_SECONDS           = 60 * 5;
    /**
     * With this default, MultitaskingTracker never forces a login until a number of seconds is set
     * here.
     */
    public int               MULTITASK_TIMEOUT_SECONDS              = TIMEOUT_NEVER;

    /*
     * Disk cache
     */
    public int               DISK_CACHE_MAX_AGE_SECONDS             = TIMEOUT_ONE_DAY;

    public enum Stage {
        PROD("production"), ACPT("accept"), NTRL("neutral");

        String value;

        Stage(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        /**
         * Matches the lowercase value strings, not the constant names: "accept" gives ACPT, but
         * "ACPT" gives PROD. A null argument matches nothing, so it also gives PROD.
         */
        public static Stage fromString(@NonNull String stageString) {
            for (Stage stage : Stage.values()) {
                if (stage.value.equals(stageString)) {
                    return stage;
                }
            }
            return Stage.PROD;
        }
    }

    public String getFileProvider() {
        // For example, APP_ID "com.example.app" yields "com.example.app.fileprovider".
        return APP_ID + ".fileprovider";
    }

    public Stage getStage() {
        return Stage.fromString(APP_FLAVOR);
    }

    // Format:
    // stage'/'projectId[':'projectVersion]
    // /'platform[':'platformVersion]';build='buildNumber

    private static String sXICPClientHeader;

    public String buildHeaderXICPClient() {
        // The header is built once per process and kept in a static field, so changes to the
        // fields after the first call, or calls on another instance, return the first value.
        if (sXICPClientHeader == null) {
            String osVersion = "android:" + Build.VERSION.RELEASE;
            String stage;
            switch (getStage()) {
                case NTRL:
                    stage = "ntrl";
                    break;
                case ACPT:
                    stage = "acpt";
                    break;
                case PROD:
                default:
                    stage = "prod";
                    break;
            }

            // Example: stage ACPT, WHITELABEL_STRING_ID "demo", APP_VERSION_NAME "1.4", release
            // "13" and code 42 give "acpt/demo:1.4/android:13;build=42"; Locale.US keeps the %d
            // digits ASCII.
            sXICPClientHeader = String.format(Locale.US, "%s/%s:%s/%s;build=%d",
                    stage,
                    WHITELABEL_STRING_ID,
                    APP_VERSION_NAME,
                    osVersion,
                    APP_VERSION_CODE);
        }
        return sXICPClientHeader;
    }

    public String buildBasicAuthHeaderValue() {
        // Key and secret come from LibraryApp.getGlobals(), not from this instance. "key:secret"
        // is Base64-encoded, and NO_WRAP keeps the result on one line with no trailing newline, as
        // a header value needs.
        return "Basic " + Base64.encodeToString(String.format("%s:%s",
                LibraryApp.getGlobals().API_KEY, LibraryApp.getGlobals().API_SECRET).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Throws an exception if a required value is not set (or still has its default value).
     */
    protected void ensureValues() {
        // Checks run in order and stop at the first failure, so the message names only the first
        // missing value.
        ensure("API_URL", API_URL);
        ensure("API_KEY", API_KEY);
        ensure("API_SECRET", API_SECRET);
        if (API_CERTIFICATE_HASHES == null || API_CERTIFICATE_HASHES.length == 0){
            throw new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, "API_CERTIFICATE_HASHES not set!");
        }
        ensure("API_STATUS_URL", API_STATUS_URL);
        ensure("API_PATH_FORGOT_PASS", API_PATH_FORGOT_PASS);
        ensure("WHITELABEL_STRING_ID", WHITELABEL_STRING_ID);
        ensure("APP_ID", APP_ID);
        ensure("APP_TYPE", APP_TYPE);
        ensure("APP_FLAVOR", APP_FLAVOR);
        // Int settings are compared against -1; LIBRARY_VERSION_CODE passes unless it is reset to
        // -1.
        ensure("APP_VERSION_CODE", APP_VERSION_CODE, -1);
        ensure("APP_VERSION_NAME", APP_VERSION_NAME);
        ensure("APP_VERSION_NAME_LONG", APP_VERSION_NAME_LONG);
        ensure("LIBRARY_VERSION_CODE", LIBRARY_VERSION_CODE, -1);
        ensure("LIBRARY_VERSION_NAME", LIBRARY_VERSION_NAME);
    }

    protected void ensure(String variableName, String object) {
        // Null and "" both count as unset.
        if (TextUtils.isEmpty(object)) {
            throw new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, variableName + " not set!");
        }
    }

    protected void ensure(String variableName, int object, int unsetValue) {
        if (unsetValue == object) {
            throw new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, variableName + " not set!");
        }
    }

}
