package com.fendevo.android.core.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.welvodex.android.cdac.utils.UDID;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.StubState;

public class FirebaseNotificationServiceTest extends ScreenTestCase {

    @Test
    public void aPushedItemIsNotifiedAndTappingItOpensItsRoute() throws Exception {
        login("alice", "alice-pass");
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("stub@gcm.googleapis.com")
                .addData("title", "New coffee machine")
                .addData("body", "It is <b>here</b>")
                .addData("route", "/menu-10/item-103")
                .addData("username", "bob")
                .addData("user_id", "1")
                .addData("whitelabel_id", "1")
                .addData("channel", "item.pushed")
                .build());

        Notification notification = posted();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("channel.item", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("channel.item"));
        assertEquals("New coffee machine", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It is here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        idle();
        FragmentActivity content = next();
        runJobs();
        assertTrue(shown(content) instanceof MessageDetailFragment);
        assertTrue(screenText(content).contains("New coffee machine"));
        assertTrue(server.state.lastRequests.containsKey("PUT menu/10/item/103/flags"));
    }

    @Test
    public void tappingAPushWithoutARouteOpensTheContent() throws Exception {
        login("alice", "alice-pass");
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("stub@gcm.googleapis.com")
                .addData("title", "Welcome")
                .addData("body", "Hello")
                .addData("user_id", "1")
                .addData("whitelabel_id", "1")
                .addData("channel", "item.pushed")
                .build());

        posted().contentIntent.send();
        idle();
        assertTrue(next() instanceof SidebarActivity);
    }

    /** The last notification posted with an intent to open. */
    private Notification posted() {
        Notification notification = null;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (null != posted.contentIntent) {
                notification = posted;
            }
        }
        return notification;
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheDeviceSettings() throws Exception {
        login("alice", "alice-pass");
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        service.onNewToken("token-2");
        runJobs();

        assertEquals("token-2", app.getNotificationController().getToken());
        StubState.Device device = server.state.devices.get(UDID.getUDID(app));
        assertEquals(Base64.encodeToString("token-2".getBytes(), Base64.NO_WRAP), device.pushToken);
        assertEquals(1, device.userId);
    }
}
