/*
 * Static helpers for hashing, keys and Base64. The hex helpers all print through toHex. The
 * derived key comes from an HMAC over app and device identifiers, while the random secret comes
 * from one shared SecureRandom.
 */
package com.welvodex.android.cdac.secure;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, key and Base64 helpers.
 */
public class CryptographyUtils {
    private static final String CHARSET = "UTF-8";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    /**
     * The key is this many bytes cut from the front of the 32-byte HMAC-SHA256 output.
     */
    private static final int AES_KEY_LENGTH_BYTES = 16;
    private static final int SECRET_VALUE_LENGTH_BYTES = 32;

    /**
     * One generator shared by every call, seeded by the platform.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    private CryptographyUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes of the text, as 32 lowercase hex digits.
     */
    public static String createMD5ForString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(CHARSET)));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // every platform has MD5 and UTF-8
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 128 bit key as 32 hex digits: HMAC-SHA256 keyed by the filter over this app's package
     * name and the device's ANDROID_ID, cut to 16 bytes. The same app, device and filter always
     * give the same key, so it can name files.
     *
     * @throws IllegalArgumentException if the filter is empty
     */
    public static String generateAesSecretKey(Context context, byte[] filter)
            throws GeneralSecurityException, UnsupportedEncodingException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: the package name, a colon and the ANDROID_ID. A null ANDROID_ID gives just the
        // package name and the colon.
        String data = context.getPackageName() + ":" + (null == androidId ? "" : androidId);

        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        // SecretKeySpec refuses an empty key, which is where the IllegalArgumentException comes
        // from.
        mac.init(new SecretKeySpec(filter, HMAC_ALGORITHM));
        byte[] hash = mac.doFinal(data.getBytes(CHARSET));

        byte[] key = new byte[AES_KEY_LENGTH_BYTES];
        // Keeps the first 16 of the 32 hash bytes, giving 32 hex digits.
        System.arraycopy(hash, 0, key, 0, key.length);
        return toHex(key);
    }

    /**
     * A new random secret (256 bits as 64 hex digits) on every call.
     */
    public static String generateAesSecretValue() {
        byte[] value = new byte[SECRET_VALUE_LENGTH_BYTES];
        // Fills all 32 bytes, giving 64 hex digits.
        sRandom.nextBytes(value);
        return toHex(value);
    }

    /**
     * Base64 without line breaks; {@link #decode(String)} undoes it.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        // Takes the same flag as encode, so text from encode decodes to the original bytes.
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask maps the signed byte into 0 to 255, so -1 prints as "ff", and %02x pads 10
            // to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
