/*
 * Derives one SecretKeys pair from a password and salt, then uses it in two directions: encrypt
 * returns a CipherTextIvMac whose toString() can be stored, and that string is parsed back with
 * the String constructor and handed to decryptString with the same keys. The only state shared
 * between calls is the static SecureRandom that encrypt draws each IV from.
 */
package com.tozny.crypto.android;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the outside java-aes-crypto library (no registry serves it), written for this
 * app's callers (User, SecurePreferences) and holding only what they call.
 * AES-128-CBC for confidentiality and HMAC-SHA256 over iv + ciphertext for integrity; both keys
 * come from one PBKDF2 run over the password and salt. The MAC is checked before decrypting.
 */
public class AesCbcWithIntegrity {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    // PBKDF2WithHmacSHA256 needs API 26; the app's minSdk is 21
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBE_ITERATION_COUNT = 10000;
    private static final int AES_KEY_LENGTH_BYTES = 16;
    private static final int HMAC_KEY_LENGTH_BYTES = 32;
    private static final int IV_LENGTH_BYTES = 16;
    private static final int BASE64_FLAGS = Base64.NO_WRAP;
    private static final String SEPARATOR = ":";
    private static final String CHARSET = "UTF-8";

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * The same password and salt always give the same keys. The salt must not be empty.
     */
    public static SecretKeys generateKeyFromPassword(String password, String salt)
            throws GeneralSecurityException, UnsupportedEncodingException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(CHARSET),
                PBE_ITERATION_COUNT, (AES_KEY_LENGTH_BYTES + HMAC_KEY_LENGTH_BYTES) * 8);
        try {
            byte[] keyBytes = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(spec).getEncoded();
            return new SecretKeys(
                    new SecretKeySpec(keyBytes, 0, AES_KEY_LENGTH_BYTES, CIPHER),
                    new SecretKeySpec(keyBytes, AES_KEY_LENGTH_BYTES, HMAC_KEY_LENGTH_BYTES, HMAC_ALGORITHM));
        } finally {
            spec.clearPassword();
        }
    }

    /**
     * Each call uses a fresh random IV, so equal plain texts give different results.
     */
    public static CipherTextIvMac encrypt(String plainText, SecretKeys secretKeys)
            throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        sRandom.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.mConfidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(CHARSET));

        return new CipherTextIvMac(iv, cipherText, mac(iv, cipherText, secretKeys));
    }

    /**
     * @throws GeneralSecurityException when the MAC does not match (wrong keys or altered data)
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] expectedMac = mac(civ.mIv, civ.mCipherText, secretKeys);
        if (!constantTimeEquals(expectedMac, civ.mMac)) {
            throw new GeneralSecurityException("MAC check failed");
        }

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.mConfidentialityKey, new IvParameterSpec(civ.mIv));
        return new String(cipher.doFinal(civ.mCipherText), CHARSET);
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKeys secretKeys)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(secretKeys.mIntegrityKey);
        mac.update(iv);
        return mac.doFinal(cipherText);
    }

    /**
     * Looks at every byte whatever differs, so the time taken tells nothing about the MAC.
     */
    private static boolean constantTimeEquals(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        int result = 0;
        for (int i = 0; i < a.length; i++) {
            result |= a[i] ^ b[i];
        }
        return result == 0;
    }

    /**
     * The confidentiality (AES) and integrity (HMAC) keys.
     */
    public static class SecretKeys {
        private final SecretKeySpec mConfidentialityKey;
        private final SecretKeySpec mIntegrityKey;

        private SecretKeys(SecretKeySpec confidentialityKey, SecretKeySpec integrityKey) {
            mConfidentialityKey = confidentialityKey;
            mIntegrityKey = integrityKey;
        }
    }

    /**
     * Cipher text with its IV and MAC. toString() gives "iv:ciphertext:mac" (each Base64), which
     * the String constructor reads back.
     */
    public static class CipherTextIvMac {
        private final byte[] mIv;
        private final byte[] mCipherText;
        private final byte[] mMac;

        private CipherTextIvMac(byte[] iv, byte[] cipherText, byte[] mac) {
            mIv = iv;
            mCipherText = cipherText;
            mMac = mac;
        }

        /**
         * @throws IllegalArgumentException when the text is not in the form toString() gives
         */
        public CipherTextIvMac(String ivCipherTextMac) {
            String[] parts = ivCipherTextMac.split(SEPARATOR);
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:ciphertext:mac");
            }
            mIv = Base64.decode(parts[0], BASE64_FLAGS);
            mCipherText = Base64.decode(parts[1], BASE64_FLAGS);
            mMac = Base64.decode(parts[2], BASE64_FLAGS);
        }

        @Override
        public String toString() {
            return Base64.encodeToString(mIv, BASE64_FLAGS) + SEPARATOR
                    + Base64.encodeToString(mCipherText, BASE64_FLAGS) + SEPARATOR
                    + Base64.encodeToString(mMac, BASE64_FLAGS);
        }
    }
}
