package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.fendevo.android.core.app.notification.FirebaseNotificationService;
import com.fendevo.android.core.auth.User;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.StubState;

public class PushSettingsJobTest extends JobTestCase {

    private User mUser;

    @Before
    public void logIn() throws Exception {
        loginAs("alice", "alice-pass");
        mUser = app.getUserStorage().createUser("alice");
        mUser.setApiUserId(app.getCurrentSession().getUserId());
        mUser.setApiWhitelabelId(app.getCurrentSession().getWhitelabelId());
        app.setCurrentUser(mUser);
    }

    private StubState.Device device() {
        return server.state.devices.get(UDID.getUDID(app));
    }

    @Test
    public void switchingPushOffSendsTheDeviceSettings() throws Exception {
        mUser.setNotificationsEnabled(false);
        mUser.save();
        APIServiceHelper.sendNotificationSettings(app);
        runJobs();

        assertEquals(1, device().userId);
        assertFalse(device().push);
        assertEquals("2", device().version);
        assertEquals("--NOT_AVAILABLE--", device().pushToken);
    }

    @Test
    public void aNewPushTokenIsSentToTheServer() throws Exception {
        Robolectric.buildService(FirebaseNotificationService.class).create().get().onNewToken("token-1");
        runJobs();

        assertTrue(device().push);
        assertEquals(Base64.encodeToString("token-1".getBytes(), Base64.NO_WRAP), device().pushToken);
    }
}
