/*
 * Produces a per-install identifier string and caches it in a static field. On the first call,
 * getUDID derives a file name from CryptographyUtils.generateAesSecretKey. If that file is missing
 * from the app's files directory, it builds a 40-character id and stores it encoded with
 * CryptographyUtils.encode, then reads the file and decodes it. The id comes from the telephony
 * device id, from ANDROID_ID, or from a random UUID, in that order. Later calls return the cached
 * value without touching the file.
 */
package com.welvodex.android.cdac.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.welvodex.android.cdac.secure.CryptographyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Class to generate a unique, per APK App, identifier
 */
public class UDID {
    private static final String TAG = "UUID";
    /**
     * Empty until the first successful read. It is not synchronized.
     */
    private static String uniqueDeviceIdentifier;

    private static String generateName(Context ctx) {
        final String SYSTEM_DEFAULT_CRYPTOGRAPHY_KEY = "udid";
        byte[] secretKeyFilter = SYSTEM_DEFAULT_CRYPTOGRAPHY_KEY.getBytes();

        try {
            final byte[] secretKey = CryptographyUtils.generateAesSecretKey(ctx, secretKeyFilter).getBytes();

            // URL-safe Base64 without padding or newlines contains no '/', so the result works as
            // a single file name.
            return Base64.encodeToString(secretKey, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            DLog.d(TAG, "UDID.generateName()", e);
        }

        // If key generation throws, the file name falls back to the filter bytes as text.
        return new String(secretKeyFilter);
    }

    public static String getUDID(Context context) {
        if (true == TextUtils.isEmpty(uniqueDeviceIdentifier)) {
            // The name must come out the same on every run, or the stored id is not found again
            // and a new one is written.
            final File installation = new File(context.getFilesDir(), generateName(context));
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation, generateUDID(context));
                }
                uniqueDeviceIdentifier = readInstallationFile(installation);
            } catch (Exception re) {
                re.printStackTrace();
                // Any failure becomes an unchecked exception. The cache stays empty, so the next
                // call tries again.
                throw new RuntimeException(re);
            }
        }
        return uniqueDeviceIdentifier;
    }

    private static String generateUDID(Context context) {
        final int UDID_SIZE = 40;
        String uniqueDeviceIdentifier = null;
        String hardware = null;

        try {
            final TelephonyManager managerTphny = (TelephonyManager)context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (null != managerTphny) {
                // getDeviceId needs the phone state permission. A SecurityException is caught
                // below, which empties hardware so that a UUID is used.
                hardware = managerTphny.getDeviceId();
            }

            if (true == TextUtils.isEmpty(hardware)) {
                hardware = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception ex) {
            DLog.e(TAG, "UDID.generateUDID(): failed to generate a udid:", ex);
            hardware = "";
        }

        uniqueDeviceIdentifier = hardware;
        // Used when neither source gives a value. A random UUID string is 36 characters.
        if (true == TextUtils.isEmpty(hardware)) {
            uniqueDeviceIdentifier = UUID.randomUUID().toString();
        }

        // check the size, must be no longer than 40 characters
        // if it is, shorten it to the max number of characters
        // if shorter, fill in with 0's
        int len = uniqueDeviceIdentifier.length();
        // Longer values keep their first 40 characters.
        if (len > UDID_SIZE) {
            uniqueDeviceIdentifier = uniqueDeviceIdentifier.substring(0, UDID_SIZE);
        } else {
            // Pads on the left with zeros up to 40 characters. For example, a 36-character UUID
            // gets four leading zeros and a 16-character ANDROID_ID gets 24.
            final int FILLER = UDID_SIZE - len;
            for(int cur = 0; cur < FILLER; ++cur) {
                uniqueDeviceIdentifier = "0" + uniqueDeviceIdentifier;
            }
        }

        return uniqueDeviceIdentifier;
    }

    private static String readInstallationFile(File installation) throws IOException {
        final RandomAccessFile file = new RandomAccessFile(installation, "r");

        // Reads the whole file into memory in one call.
        final byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        IOUtils.close(file);

        // Uses the platform default charset, matching the getBytes call in writeInstallationFile.
        final String encoded = new String(bytes);

        return new String(CryptographyUtils.decode(encoded));
    }

    private static void writeInstallationFile(File installation, String udid) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);

        // Only the encoded form is written to disk. readInstallationFile reverses it with
        // CryptographyUtils.decode.
        final String enc = CryptographyUtils.encode(udid.getBytes());
        final byte[] encB = enc.getBytes();

        out.write(encB);
        // IOUtils.close flushes the stream before closing it.
        IOUtils.close(out);
    }
}
