package com.fendevo.android.core.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.welvodex.incrowd.android.AppTestCase;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void loginOpensTheSidebarWithTheHomeScreen() throws Exception {
        Activity content = login("alice", "alice-pass");
        assertTrue(content instanceof SidebarActivity);
    }
}
