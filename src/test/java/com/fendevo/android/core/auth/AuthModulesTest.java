package com.fendevo.android.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.auth.pin.PinAuthModule;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

public class AuthModulesTest extends ScreenTestCase {

    @Test
    public void firstLoginSetsUpAPinThatTheNextLoginUses() throws Exception {
        firstLoginSettingUpPin("12345");
        User stored = app.getUserStorage().getUser("alice");
        assertEquals(PinAuthModule.KEY, stored.getAuthModuleKey());
        assertNull(stored.getPassword());
        assertFalse(stored.getOfferAuthModules());

        Activity login = launch();
        enterWrongPin(login.findViewById(R.id.pin));
        assertEquals(1, app.getUserStorage().getUser("alice").getFailedAttemptCount());
        ((TextView) login.findViewById(R.id.pin)).setText("12345");
        await("session job", () -> null != shadowOf(app).peekNextStartedService());
        runJobs();
        assertTrue(server.state.lastRequests.get("POST session").body.contains("\"password\":\"alice-pass\""));
        runForResult(login);
        assertTrue(next() instanceof SidebarActivity);
        assertEquals(0, app.getUserStorage().getUser("alice").getFailedAttemptCount());
    }

    @Test
    public void fiveWrongPinsResetTheModuleToThePassword() throws Exception {
        firstLoginSettingUpPin("12345");
        AppCompatActivity login = launch();
        for (int i = 0; i < 5; i++) {
            enterWrongPin(login.findViewById(R.id.pin));
        }

        assertFalse(app.getUserStorage().getUser("alice").hasAuthModule());
        assertNotNull(login.findViewById(R.id.password));
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("BruteForceDialog");
        assertTrue(screenText(dialog.getDialog().getWindow().getDecorView()).contains(
                app.getString(R.string.auth_error_max_attempts)));
    }

    @Test
    public void settingsReauthenticatesWithThePinAndChoosingNoneResetsIt() throws Exception {
        SidebarActivity sidebar = firstLoginSettingUpPin("12345");
        openSidebar(sidebar, R.id.sidebar_settings);
        TextView authName = sidebar.findViewById(R.id.fragment_settings_auth_name);
        assertEquals("PIN code", authName.getText().toString());

        sidebar.findViewById(R.id.auth_row).performClick();
        idle();
        Fragment settings = shown(sidebar);
        DialogFragment challenge = (DialogFragment) settings.getChildFragmentManager().getFragments().get(0);
        ((TextView) challenge.getDialog().findViewById(R.id.pin)).setText("12345");
        await("auth picker", () -> shown(sidebar) instanceof AuthPickerFragment);
        ListView modules = (ListView) shown(sidebar).getView();
        assertEquals(AuthModuleAdapter.EMPTY_CONTENT, modules.getAdapter().getItem(0));
        modules.performItemClick(null, 0, 0);
        idle();

        assertFalse(app.getUserStorage().getUser("alice").hasAuthModule());
        assertEquals("None", ((TextView) sidebar.findViewById(R.id.fragment_settings_auth_name)).getText().toString());
    }

    @Test
    public void theSettingsLockoutDialogStillLogsOutAfterARotation() throws Exception {
        SidebarActivity sidebar = firstLoginSettingUpPin("12345");
        openSidebar(sidebar, R.id.sidebar_settings);
        sidebar.findViewById(R.id.auth_row).performClick();
        idle();
        DialogFragment challenge = (DialogFragment) shown(sidebar).getChildFragmentManager().getFragments().get(0);
        for (int i = 0; i < 6; i++) {
            enterWrongPin(challenge.getDialog().findViewById(R.id.pin));
        }

        ActivityController<?> controller = controllerOf(sidebar);
        controller.recreate();
        idle();
        DialogFragment lockout = (DialogFragment) ((FragmentActivity) controller.get())
                .getSupportFragmentManager().findFragmentByTag("BruteForceDialog");
        assertTrue(screenText(lockout.getDialog().getWindow().getDecorView()).contains(
                app.getString(R.string.auth_error_max_attempts)));
        ((AlertDialog) lockout.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(app.getCurrentUser());
    }

    /** First login of alice with her password, setting up a PIN in the offer dialog. */
    private SidebarActivity firstLoginSettingUpPin(String pin) throws Exception {
        Activity login = launch();
        submitLogin(login, "alice", "alice-pass");
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        AppCompatActivity loading = start(request.intent);

        DialogFragment offer = (DialogFragment) loading.getSupportFragmentManager().findFragmentByTag("ACTION_PICK_AUTH");
        ListView modules = find(offer.getDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (((AuthModuleAdapter.AuthModuleContent) modules.getAdapter().getItem(i)).getContent() instanceof PinAuthModule) {
                modules.performItemClick(null, i, i);
            }
        }
        idle();
        DialogFragment setup = (DialogFragment) offer.getChildFragmentManager().findFragmentByTag("AuthDialog");
        ((TextView) setup.getDialog().findViewById(R.id.pin)).setText(pin);
        View complete = setup.getDialog().findViewById(R.id.complete);
        await("PIN set up", () -> View.VISIBLE == complete.getVisibility());
        ((AlertDialog) setup.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runJobs();

        assertTrue(loading.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        idle();
        return next();
    }

    /** A wrong PIN in a PIN field: the field is cleared once the decryption has failed. */
    private void enterWrongPin(TextView pin) throws Exception {
        pin.setText("00000");
        await("wrong PIN handled", () -> 0 == pin.getText().length());
    }

    /** Runs the main looper until the app's background work (encryption) makes the condition true. */
    private void await(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
