/*
 * Checks that UDID.getUDID returns the same identifier after its private static cache is nulled by
 * reflection, and that the app's files directory then holds exactly one entry, the file it was
 * read back from.
 */
package com.welvodex.android.cdac.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UDIDTest {

    @Test
    public void sameIdAgainFromTheInstallationFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // an app test run before this one in the same JVM leaves its id in memory
        Field cache = UDID.class.getDeclaredField("uniqueDeviceIdentifier");
        cache.setAccessible(true);
        // The field is static, so Field.set takes null as the instance.
        cache.set(null, null);
        String first = UDID.getUDID(context);

        // drop the in-memory copy so the second call finds and reads the file again
        cache.set(null, null);

        assertEquals(first, UDID.getUDID(context));
        // Still one entry after the second call, so that call read the existing file instead of
        // writing another.
        assertEquals(1, context.getFilesDir().list().length);
    }
}
