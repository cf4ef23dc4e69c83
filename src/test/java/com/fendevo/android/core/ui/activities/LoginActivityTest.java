package com.fendevo.android.core.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.welvodex.incrowd.android.AppTestCase;
import com.welvodex.incrowd.android.framework.fragment.dialogs.InAppStatusDialogFragment;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void launcherShowsTheLoginWithTheStatusMessage() throws Exception {
        FragmentActivity login = launch();

        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.submit).isShown());
        DialogFragment status = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("InAppStatusDialog");
        assertTrue(status instanceof InAppStatusDialogFragment);
        assertTrue(dialogText(login, "InAppStatusDialog").contains((String) server.state.status.get("message")));
        assertTrue(server.state.lastRequests.containsKey("GET status"));

        ((AlertDialog) status.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent link = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://status.example.org/", link.getDataString());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorDialog() throws Exception {
        FragmentActivity login = launch();
        submitLogin(login, "alice", "wrong");

        assertTrue(dialogText(login, "LoginFailedDialog").contains(login.getString(R.string.dialog_credentials_invalid)));
        assertTrue(server.state.lastRequests.containsKey("POST session"));
        assertTrue(server.state.sessions.isEmpty());
        assertNull(app.getCurrentSession());
        assertNull(app.getStorage());
        assertTrue(login.findViewById(R.id.submit).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        FragmentActivity rotated = (FragmentActivity) controllerOf(login).recreate().get();
        assertTrue(dialogText(rotated, "LoginFailedDialog").contains(login.getString(R.string.dialog_credentials_invalid)));
    }

    private static String dialogText(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return screenText(dialog.getDialog().getWindow().getDecorView());
    }
}
