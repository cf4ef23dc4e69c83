/*
 * Tests the profile editor reached from settings. Saving the alias and an extra field sends one
 * PUT with both and updates the settings header. Picking a gallery image uploads it as the avatar,
 * and removing it clears the server picture and restores the placeholder. A contact reload and a
 * refused save must both leave the screen working. openEditProfile logs in, opens settings and
 * taps the user row. valueCell finds an extra field's input by its hint. avatarDialog taps the
 * avatar and returns the change-avatar dialog.
 */
package com.fendevo.android.core.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EditProfileFragmentTest extends ScreenTestCase {

    @Test
    public void savesTheAliasAndAnExtraField() throws Exception {
        SidebarActivity sidebar = openEditProfile();
        Fragment edit = shown(sidebar);
        ((TextInputLayout) edit.getView().findViewById(R.id.alias_input)).getEditText().setText("Ally");
        // Extra fields are found by their hint, here "Phone", and the server stores the value
        // under the key phone.
        valueCell(edit, "Phone").getEditText().setText("+31 30 999 0001");
        shadowOf(sidebar).clickMenuItem(R.id.action_save);
        runJobs();

        assertEquals("Ally", server.state.user(1).alias);
        assertEquals("+31 30 999 0001", server.state.user(1).extras.get("phone"));
        // The PUT body is compared as an exact string, so it must hold only the alias and the
        // extras map, in this order.
        assertEquals("{\"alias\":\"Ally\",\"extras\":{\"phone\":\"+31 30 999 0001\"}}",
                server.state.lastRequests.get("PUT whitelabel/1/user/1").body);
        // The settings header lists the login name and then the new alias.
        assertTrue(screenText(sidebar).startsWith("Settings\nalice\nAlly\n"));
    }

    @Test
    public void changesTheAvatarToAPickedImageAndRemovesIt() throws Exception {
        // Read permission and an image picker for ACTION_GET_CONTENT are set up before the screen
        // opens, so the gallery choice can start a pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        installActivityFor(filter);
        // The picked image is a copy of the placeholder drawable in the cache directory, and it is
        // handed back as a file URI.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.photo_placeholder)) {
            Files.copy(in, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SidebarActivity sidebar = openEditProfile();
        String seeded = server.state.user(1).profilePicture;

        avatarDialog(sidebar).getDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sidebar).getNextStartedActivityForResult();
        shadowOf(sidebar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(sidebar).clickMenuItem(R.id.action_save);
        runJobs();

        String uploaded = server.state.user(1).profilePicture;
        assertTrue(null != uploaded && !uploaded.equals(seeded));
        // The upload part is named profPic, with the file name avatar.jpg, even though the picked
        // file is a PNG called picked.png.
        assertEquals("file:avatar.jpg", server.state.lastRequests.get("POST whitelabel/1/user/1/profilepicture").parts.get("profPic"));
        // The current user's stored picture hash must contain the hash the server recorded for the
        // upload.
        assertTrue(DataProviderHolder.getInstance().get(UserProvider.class).getCurrentUser().getProfilePictureHash().contains(uploaded));

        // The editor is opened again from the user row before the avatar is removed and saved.
        sidebar.findViewById(R.id.user_row).performClick();
        runJobs();
        avatarDialog(sidebar).getDialog().findViewById(R.id.remove).performClick();
        shadowOf(sidebar).clickMenuItem(R.id.action_save);
        runJobs();

        assertNull(server.state.user(1).profilePicture);
        ImageView avatar = sidebar.findViewById(R.id.avatar);
        // With no picture, the avatar shows the placeholder drawable resource.
        assertEquals(R.drawable.photo_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aContactUpdateAndAFailedSaveLeaveTheScreenUsable() throws Exception {
        SidebarActivity sidebar = openEditProfile();
        Fragment edit = shown(sidebar);
        // contacts reloaded while the screen is open, as the home screen's preload does
        DataProviderHolder.getInstance().get(ContactProvider.class).loadForMenu(12);
        runJobs();
        // The exact count of seven rows would catch rows added a second time by the reload.
        assertEquals(7, ((ViewGroup) edit.getView().findViewById(R.id.list)).getChildCount());

        // Without this permission the server refuses the alias change, so the save fails and the
        // alias keeps its seeded value.
        server.state.user(1).permissions.remove("edit-user-alias-self");
        ((TextInputLayout) edit.getView().findViewById(R.id.alias_input)).getEditText().setText("Ally");
        shadowOf(sidebar).clickMenuItem(R.id.action_save);
        runJobs();
        // The progress dialog must be dismissed after the failed save, or the screen would stay
        // blocked behind it.
        assertNull(edit.getChildFragmentManager().findFragmentByTag("SavingProgressDialog"));
        assertEquals("Alice A.", server.state.user(1).alias);
    }

    private SidebarActivity openEditProfile() throws Exception {
        SidebarActivity sidebar = login("alice", "alice-pass");
        openSidebar(sidebar, R.id.sidebar_settings);
        sidebar.findViewById(R.id.user_row).performClick();
        runJobs();
        return sidebar;
    }

    private DialogFragment avatarDialog(SidebarActivity sidebar) {
        // idle lets the dialog's fragment transaction commit, so the lookup by tag finds it.
        shown(sidebar).getView().findViewById(R.id.avatar).performClick();
        idle();
        return (DialogFragment) sidebar.getSupportFragmentManager().findFragmentByTag("ChangeAvatarFragment");
    }

    private static TextInputLayout valueCell(Fragment edit, String name) {
        ViewGroup rows = edit.getView().findViewById(R.id.list);
        // Only TextInputLayout children are checked, and the hint must match the name exactly. If
        // no row matches, the test fails with the name rather than returning null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextInputLayout
                    && name.contentEquals(((TextInputLayout) rows.getChildAt(i)).getHint())) {
                return (TextInputLayout) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
