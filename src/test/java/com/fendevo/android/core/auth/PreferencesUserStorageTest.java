package com.fendevo.android.core.auth;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesUserStorageTest {

    @Test
    public void savedUserIsReadBackAndStoredEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User("alice");
        user.setApiUserId(42);

        new PreferencesUserStorage(context).save(user);
        User loaded = new PreferencesUserStorage(context).getUser("alice");

        assertNotNull(loaded);
        assertEquals("alice", loaded.getUserName());
        assertEquals(42, loaded.getApiUserId());

        // SecurePreferences' file, read without decryption: the key is plain, the value is not
        // the Base64 serialized user that PreferencesUserStorage hands over
        String stored = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)
                .getString("user.alice", null);
        assertNotNull(stored);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(user);
        out.close();
        String plain = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        assertFalse(stored.contains(plain.substring(0, 60)));
    }
}
