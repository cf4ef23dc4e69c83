/*
 * Encrypts each value with AesCbcWithIntegrity before it goes into the SharedPreferences file and
 * decrypts it when it is read. Ints and booleans are stored as their string forms and parsed back,
 * falling back to the default when a value is missing, unreadable or unparsable. One set of keys,
 * derived from an app- and device-based password, lives in a static field shared by every
 * instance. Editor encrypts on each put and passes the result to a plain SharedPreferences.Editor.
 */
package com.welvodex.android.cdac.secure;

import android.content.Context;
import android.content.SharedPreferences;

import com.tozny.crypto.android.AesCbcWithIntegrity;
import com.welvodex.android.cdac.utils.DLog;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * Preferences whose values are kept encrypted in a private SharedPreferences file; the keys stay
 * plain. Every value is stored as the encrypted text of its string form.
 * The keys come from {@link CryptographyUtils#generateAesSecretKey(Context, byte[])} (package
 * name and ANDROID_ID) through PBKDF2, derived once per process because that is slow.
 */
public class SecurePreferences {
    private static final String TAG = "SecurePreferences";
    private static final String PREFERENCES_NAME = "secure_preferences";
    /**
     * HMAC key for generateAesSecretKey, which makes the password specific to these preferences.
     */
    private static final byte[] KEY_FILTER = "secure_preferences".getBytes();

    /**
     * Derived on first use and then kept for the life of the process.
     */
    private static AesCbcWithIntegrity.SecretKeys sKeys;

    private final SharedPreferences mPreferences;
    private final AesCbcWithIntegrity.SecretKeys mKeys;

    public SecurePreferences(Context context) {
        // The application context keeps the instance from holding on to an activity.
        context = context.getApplicationContext();
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mKeys = getKeys(context);
    }

    /**
     * Synchronized so that two threads arriving together derive the keys only once.
     */
    private static synchronized AesCbcWithIntegrity.SecretKeys getKeys(Context context) {
        if (null == sKeys) {
            try {
                String password = CryptographyUtils.generateAesSecretKey(context, KEY_FILTER);
                // The derived hex string is the password and the package name is the salt. The
                // same app and device therefore give the same keys in every process.
                sKeys = AesCbcWithIntegrity.generateKeyFromPassword(password, context.getPackageName());
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                // Turned into an unchecked exception, so constructing SecurePreferences declares
                // nothing.
                throw new IllegalStateException("Unable to derive the preferences key", e);
            }
        }
        return sKeys;
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    /**
     * All entries with their decrypted values; an entry that can't be decrypted maps to null.
     */
    public Map<String, String> getAll() {
        Map<String, String> all = new HashMap<>();
        for (String key : mPreferences.getAll().keySet()) {
            // Passing null as the default leaves unreadable entries as null in the map.
            all.put(key, getString(key, null));
        }
        return all;
    }

    /**
     * Gives the default when the key is missing or its value can't be decrypted (e.g. a file
     * restored onto another device).
     */
    public String getString(String key, String defValue) {
        // Read with a null default, so a missing key is told apart from a stored value.
        String encrypted = mPreferences.getString(key, null);
        if (null == encrypted) {
            return defValue;
        }
        try {
            // The stored text is the toString form written by Editor.putString, which
            // CipherTextIvMac parses back.
            return AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(encrypted), mKeys);
        } catch (GeneralSecurityException | UnsupportedEncodingException | IllegalArgumentException e) {
            DLog.e(TAG, "SecurePreferences.getString() unable to decrypt " + key, e);
            return defValue;
        }
    }

    public int getInt(String key, int defValue) {
        String value = getString(key, null);
        if (null == value) {
            return defValue;
        }
        try {
            // Example: stored "42" gives 42, while "abc" or an unreadable value gives the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Boolean.parseBoolean is true only for "true", ignoring case. Any other stored text gives
        // false, not the default.
        return null == value ? defValue : Boolean.parseBoolean(value);
    }

    public Editor edit() {
        // Each call wraps a new SharedPreferences editor with this instance's keys.
        return new Editor(mPreferences.edit(), mKeys);
    }

    /**
     * Changes are made when apply() or commit() is called, as with SharedPreferences.Editor.
     */
    public static class Editor {
        private final SharedPreferences.Editor mEditor;
        private final AesCbcWithIntegrity.SecretKeys mKeys;

        /**
         * Private, so editors come only from SecurePreferences.edit.
         */
        private Editor(SharedPreferences.Editor editor, AesCbcWithIntegrity.SecretKeys keys) {
            mEditor = editor;
            mKeys = keys;
        }

        /**
         * A null value removes the key.
         */
        public Editor putString(String key, String value) {
            // Removing on null means getString afterwards returns its default.
            if (null == value) {
                mEditor.remove(key);
                return this;
            }
            try {
                // Only the value is encrypted; the key is stored as given.
                mEditor.putString(key, AesCbcWithIntegrity.encrypt(value, mKeys).toString());
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                // AES-CBC and HMAC-SHA256 exist on every platform
                throw new IllegalStateException("Unable to encrypt " + key, e);
            }
            return this;
        }

        public Editor putInt(String key, int value) {
            // Stored as its decimal text, for example 5 becomes "5", which getInt parses back.
            return putString(key, String.valueOf(value));
        }

        public Editor putBoolean(String key, boolean value) {
            // Stored as "true" or "false", which getBoolean parses back.
            return putString(key, String.valueOf(value));
        }

        public Editor remove(String key) {
            mEditor.remove(key);
            return this;
        }

        /**
         * Clears every entry in the file, including any not written through this class.
         */
        public Editor clear() {
            mEditor.clear();
            return this;
        }

        public void apply() {
            // Writes in the background and returns at once, as SharedPreferences.Editor.apply
            // does.
            mEditor.apply();
        }

        public boolean commit() {
            // Writes synchronously and returns whether the write succeeded.
            return mEditor.commit();
        }
    }
}
