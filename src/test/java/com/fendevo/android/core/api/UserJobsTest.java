package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.UserApi;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import apistub.StubState;

public class UserJobsTest extends JobTestCase {

    private UserProvider mProvider;
    private StubState.User mAlice;

    @Before
    public void logIn() throws Exception {
        loginAs("alice", "alice-pass");
        mProvider = listen(UserProvider.class);
        mAlice = server.state.user(1);
    }

    @Test
    public void loadCurrentUserReadsTheUserFromTheServer() throws Exception {
        mAlice.alias = "Alice Anders";

        mProvider.loadCurrentUser();
        runJobs();

        assertEquals("Alice Anders", mProvider.getCurrentUser().getAlias());
        assertEquals("Communications", mProvider.getCurrentUser().extraForKey("department"));
        assertEquals(List.of(UpdateArgs.EMPTY), updates);
    }

    @Test
    public void profileChangeSendsAliasAndExtras() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("alias", "Ally");
        data.put("phone", "+31 30 999 9999");

        mProvider.updateProfileInfoForCurrentUser(data);
        runJobs();

        assertEquals("Ally", mAlice.alias);
        assertEquals("+31 30 999 9999", mAlice.extras.get("phone"));
        UserApi user = mProvider.getCurrentUser();
        assertEquals("Ally", user.getAlias());
        assertEquals("+31 30 999 9999", user.extraForKey("phone"));
        assertEquals(1, updates.size());
        assertTrue(updates.get(0) instanceof UserProvider.UserProfileInfoUpdatedArgs);
    }

    @Test
    public void avatarChangeUploadsThePickedImage() throws Exception {
        String oldHash = mAlice.profilePicture;
        File picture = new File(app.getCacheDir(), "images/IMG_camera.jpg");
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/api-server/files/photo2.jpg").toPath(), picture.toPath());
        Uri uri = FileProvider.getUriForFile(app, LibraryApp.getGlobals().getFileProvider(), picture);

        mProvider.updateAvatarForCurrentUser(uri);
        runJobs();

        assertNotEquals(oldHash, mAlice.profilePicture);
        assertEquals("file:avatar.jpg", server.state.lastRequests
                .get("POST whitelabel/1/user/1/profilepicture").parts.get("profPic"));
        assertTrue(mProvider.getCurrentUser().getProfilePictureHash().contains(mAlice.profilePicture));
        assertEquals(1, updates.size());
        assertTrue(updates.get(0) instanceof UserProvider.UserProfilePictureUpdateArgs);
    }

    @Test
    public void avatarRemovalDeletesItOnTheServer() throws Exception {
        mProvider.deleteAvatarForCurrentUser();
        runJobs();

        assertNull(mAlice.profilePicture);
        assertNull(mProvider.getCurrentUser().getProfilePictureHash());
        assertEquals(1, updates.size());
        assertTrue(updates.get(0) instanceof UserProvider.UserProfilePictureUpdateArgs);
    }
}
