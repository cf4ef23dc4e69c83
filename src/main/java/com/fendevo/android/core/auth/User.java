package com.fendevo.android.core.auth;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.UUID;

/**
 * Represents a Incrowd user.  These users are essentially 
 * cached API user's.
 *
 */

public class User implements Serializable
{
    private static final String TAG = User.class.getSimpleName();

    private static final long serialVersionUID = 75125609665262456L;

    private static final int MAX_ATTEMPTS = 5;

    private User()
    {
        mAttemptCount = 0;
    }

    public User(String userName)
    {
        mUserName = userName;
        mOfferAuthModule = true;
        mAttemptCount = 0;
        mNotificationsEnabled = true;
        mApiUserId = -1;
        mApiWhitelabelId = -1;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public int getApiUserId()
    {
        return mApiUserId;
    }

    public void setApiUserId(int apiUserId)
    {
        this.mApiUserId = apiUserId;
    }

    public int getApiWhitelabelId()
    {
        return mApiWhitelabelId;
    }

    public void setApiWhitelabelId(int apiWhitelabelId)
    {
        this.mApiWhitelabelId = apiWhitelabelId;
    }

    public void setNotificationsEnabled(boolean enabled)
    {
        mNotificationsEnabled = enabled;
    }

    public boolean getNotificationsEnabled()
    {
        return mNotificationsEnabled;
    }

    public void setOfferAuthModules(boolean enabled)
    {
        mOfferAuthModule = enabled;
    }

    public boolean getOfferAuthModules()
    {
        return mOfferAuthModule;
    }

    public String getAuthModuleKey()
    {
        return mAuthModuleKey;
    }

    public boolean hasAuthModule()
    {
        return !TextUtils.isEmpty(mAuthModuleKey);
    }

    /**
     * Get the decrypted API password.
     * Will be empty if this object is not decrypted.
     *
     * @return            the API password.
     */
    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword(String password)
    {
        mPassword = password;
    }

    /**
     * Check to see if this object holds no password.
     *
     * @return             true if the password is empty, false otherwise
     */
    public boolean isDecrypted()
    {
        return TextUtils.isEmpty(mPassword);
    }

    public int getFailedAttemptCount()
    {
        return mAttemptCount;
    }

    /**
     * Called to increase this object's failed password query attempts.
     * If max attempts is reached, will throw an incrowd exception.
     *
     * @throws IncrowdException if max attempts are violated
     */
    private void increaseFailedAttempts() throws IncrowdException
    {
        mAttemptCount++;
        save();

        // The count is saved before the throw, so the fifth failure is persisted even though the
        // caller only sees the exception.
        if (MAX_ATTEMPTS <= getFailedAttemptCount())
        {
            throw new IncrowdException(ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS);
        }
    }

    /**
     * Clear all failed password query attempts after a successful decryption.
     */
    private void clearFailedAttempts()
    {
        mAttemptCount = 0;
        save();
    }

    public boolean checkPassword(String password) throws IncrowdException
    {
        // Comparison is against the decrypted password in memory; if that is empty, only an empty
        // input matches.
        boolean matches = TextUtils.equals(password, getPassword());
        if (matches)
        {
            clearFailedAttempts();
        }
        else
        {
            increaseFailedAttempts();
        }
        return matches;
    }

    /**
     * Reset all authentication module information  for this user.
     */
    public void resetAuthModule()
    {
        // Fields are cleared in memory only; save() is not called here.
        mEncryptedPassword = null;
        mRandomSalt = null;
        mAuthModuleKey = null;
        mAttemptCount = 0;
    }

    /**
     * Encrypts this object's password for the given authentication module and a randomly generated salt.
     * The results of this method are valid only if the authentication module can provide the
     * same key each successful unlock attempt.  If the authentication module provides a different
     * key, the user's data will be unavailable.
     *
     * @param authModule            an authentication module
     * @param salt                  any string that will consistently generate the same key
     * @param callback              a callback to be null if successful or an exception otherwise.
     */
    public void encryptAsync(final AuthModule authModule, final String salt, Callback<Void> callback)
    {
        // Encrypting needs a password in memory; isDecrypted() is true when the password is empty,
        // so this rejects a user with nothing to encrypt.
        if (isDecrypted() ||
            TextUtils.isEmpty(salt) ||
            null == authModule ||
            TextUtils.isEmpty(authModule.getKey()))
        {
            // Rejected inputs are reported synchronously on the calling thread, before any
            // background work starts.
            callback.onError(new IncrowdException(ErrorCodes.APP_USER_INVALID_PARAMS));
            return;
        }

        // The wrapper has to be built here on the calling thread, because its Handler binds to the
        // current thread's Looper.
        final ThreadedCallback threadCallback = new ThreadedCallback(callback);
        AsyncTask.execute(new Runnable()
        {
            public void run()
            {
                encryptInternal(authModule, salt, threadCallback);
            }
        });
    }

    /**
     * Decrypt this object's password using a authentication module and had salt.
     *
     * @param authModule            the authentication module that was used in encryption.
     * @param salt                  the original string used to generate the key during encryption.
     * @param callback              a callback to be null if successful or an exception otherwise.
     */
    public void decryptAsync(final AuthModule authModule, final String salt, Callback<Void> callback)
    {
        int errorCode = -1;

        if (TextUtils.isEmpty(mEncryptedPassword) ||
            TextUtils.isEmpty(mRandomSalt) ||
            TextUtils.isEmpty(salt))
        {
            errorCode = ErrorCodes.APP_USER_INVALID_PARAMS;
        }
        else if (!TextUtils.equals(mAuthModuleKey, authModule.getKey()))
        {
            errorCode = ErrorCodes.APP_USER_WRONG_AUTH_MODULE;
        }
        else if (MAX_ATTEMPTS <= getFailedAttemptCount())
        {
            errorCode = ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS;
        }

        if (-1 != errorCode)
        {
            callback.onError(new IncrowdException(errorCode));
            return;
        }

        final ThreadedCallback threadCallback = new ThreadedCallback(callback);
        AsyncTask.execute(new Runnable()
        {
            public void run()
            {
                decryptInternal(authModule, salt, threadCallback);
            }
        });
    }

    private void encryptInternal(AuthModule authModule, String salt, Callback<Void> callback)
    {
        if (TextUtils.isEmpty(mRandomSalt))
        {
            // The random salt is only generated once and is reused on later encryptions until
            // resetAuthModule clears it.
            mRandomSalt = UUID.randomUUID().toString();
        }

        // Prefix the password so a successful decryption can be verified.
        String payload = getPeanuts() + mPassword;

        try
        {
            AesCbcWithIntegrity.SecretKeys secretKeys = AesCbcWithIntegrity.generateKeyFromPassword(salt, mRandomSalt);
            AesCbcWithIntegrity.CipherTextIvMac encrypted = AesCbcWithIntegrity.encrypt(payload, secretKeys);
            mEncryptedPassword = encrypted.toString();
            mAuthModuleKey = authModule.getKey();
            // Only the fields change here; save() is not called, so the caller must persist the
            // user for the new ciphertext to be kept.
            mAttemptCount = 0;
        }
        catch (GeneralSecurityException | UnsupportedEncodingException e)
        {
            // On failure mEncryptedPassword and mAuthModuleKey keep their earlier values, because
            // both are assigned only after encrypt returns.
            callback.onError(new IncrowdException(ErrorCodes.APP_USER_ENCRYPTION_EXCEPTION, "Encryption failed", e));
            return;
        }

        callback.onSuccess(null);
    }

    private void decryptInternal(AuthModule authModule, String salt, Callback<Void> callback)
    {
        try
        {
            try
            {
                // The same salt and the stored random salt must give the same keys as in
                // encryptInternal, or the MAC check fails.
                AesCbcWithIntegrity.SecretKeys secretKeys = AesCbcWithIntegrity.generateKeyFromPassword(salt, mRandomSalt);
                AesCbcWithIntegrity.CipherTextIvMac encrypted = new AesCbcWithIntegrity.CipherTextIvMac(mEncryptedPassword);
                String payload = AesCbcWithIntegrity.decryptString(encrypted, secretKeys);

                boolean succeeded = false;

                // A valid payload starts with the peanuts.
                if (payload.startsWith(getPeanuts()))
                {
                    // Strip peanuts.
                    mPassword = payload.substring(getPeanuts().length());
                    // If nothing is left after the peanuts, this must have failed.
                    succeeded = !mPassword.isEmpty();
                }

                // A wrong key normally fails the MAC check and lands in the catch below; this
                // branch covers payloads that decrypt but lack the prefix or carry nothing after
                // it.
                if (!succeeded)
                {
                    // The count is raised and saved before the exception leaves, so the lockout in
                    // decryptAsync survives a restart.
                    increaseFailedAttempts();
                    throw new IncrowdException(ErrorCodes.APP_USER_BAD_PASSWORD);
                }

                clearFailedAttempts();
            }
            catch (GeneralSecurityException | UnsupportedEncodingException e)
            {
                increaseFailedAttempts();
                throw new IncrowdException(ErrorCodes.APP_USER_BAD_PASSWORD, "Decryption failed", e);
            }
        }
        catch (IncrowdException e)
        {
            callback.onError(e);
            return;
        }

        callback.onSuccess(null);
    }

    public boolean save()
    {
        return LibraryApp.getCurrent().getUserStorage().save(this);
    }

    /**
     * Get some peanuts for consistent obfuscated salting.
     *
     * @return             the app id
     */
    protected String getPeanuts()
    {
        return LibraryApp.getGlobals().APP_ID;
    }

    @Override
    public String toString()
    {
        return String.format("User{name:%s, module:%s, first:%b}",
            mUserName, mAuthModuleKey, mOfferAuthModule);
    }

    /**
     * A callback that executes on the calling thread.
     *
     */
    private static class ThreadedCallback implements Callback<Void>
    {
        /**
         * Results are posted to the Handler of the thread that built this object, so the original
         * callback runs there rather than on the AsyncTask thread.
         */
        Callback<Void> mOriginalCallback;
        Handler mCallingHandler;

        ThreadedCallback(Callback<Void> callback)
        {
            mOriginalCallback = callback;
            // The no-argument Handler uses the current thread's Looper, so this constructor must
            // run on a thread that has one, such as the main thread.
            mCallingHandler = new Handler();
        }

        public void onSuccess(final Void unused)
        {
            mCallingHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mOriginalCallback.onSuccess(unused);
                }
            });
        }

        public void onError(final IncrowdException error)
        {
            mCallingHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mOriginalCallback.onError(error);
                }
            });
        }
    }

    private String mUserName;

    private int mApiUserId;
    private int mApiWhitelabelId;

    private boolean mNotificationsEnabled;
    private boolean mOfferAuthModule;

    private String mAuthModuleKey;
    private String mEncryptedPassword;
    private String mRandomSalt;
    private int mAttemptCount;

    /**
     * Transient, so the plain password is never written by serialization and must be recovered
     * with decryptAsync.
     */
    private transient String mPassword;
}
