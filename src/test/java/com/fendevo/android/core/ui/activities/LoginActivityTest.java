package com.fendevo.android.core.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welvodex.incrowd.android.framework.Defines;
import com.welvodex.incrowd.android.framework.activity.loading.LoadingActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.password.PasswordLoginFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The app of the next test initializes the static controller again. */
    @After
    public void tearDown() {
        AttachmentController.sCtrl = null;
    }

    private static final String JOBTYPE = "com.welvodex.incrowd.android.framework.services.api.JOBTYPE";

    /**
     * Before any login the providers are not started: the login job still goes out with the key
     * and secret of the settings, and its failure ends in the login error dialog.
     */
    @Test
    public void failedLoginJobShowsTheLoginErrorDialog() throws Exception {
        LibraryApp app = LibraryApp.getCurrent();
        LibraryApp.getGlobals().API_URL = "http://127.0.0.1:1/api/";   // nothing listens there
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment login = activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
        assertTrue(login instanceof PasswordLoginFragment);

        ((EditText) activity.findViewById(R.id.username)).setText("alice");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.submit).performClick();

        Intent job = shadowOf(app).getNextStartedService();
        while (null != job && APIService.JobType.Login.ordinal() != job.getIntExtra(JOBTYPE, -1)) {
            job = shadowOf(app).getNextStartedService();
        }
        assertNotNull(job);
        assertEquals("stub-key", job.getStringExtra("key"));
        assertEquals("stub-secret", job.getStringExtra("secret"));

        Robolectric.buildService(APIService.class, job).create().startCommand(0, 1);
        for (int i = 0; i < 500 && null == activity.getSupportFragmentManager().findFragmentByTag("LoginFailedDialog"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFailedDialog"));
    }

    @Test
    public void loggedInUserRunsLoadingThenOpensTheContent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        User user = new User("alice");
        user.setApiUserId(7);
        user.setApiWhitelabelId(3);

        activity.onAuthSuccess(user);
        assertSame(user, LibraryApp.getCurrent().getCurrentUser());

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult loading = shadow.getNextStartedActivityForResult();
        assertEquals(LoadingActivity.class.getName(), loading.intent.getComponent().getClassName());

        shadow.receiveResult(loading.intent, Activity.RESULT_OK, new Intent());
        Intent content = shadow.getNextStartedActivity();
        assertEquals(LibraryApp.ACTION_VIEW_CONTENT, content.getAction());
        assertEquals(3, content.getIntExtra(Defines.EXTRA_WHITELABEL_ID, -1));
        assertEquals(7, content.getIntExtra(Defines.EXTRA_USER_ID, -1));
        assertTrue(activity.isFinishing());
    }
}
