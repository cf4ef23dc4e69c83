/*
 * Checks the Firebase Analytics events logged while opening a sidebar menu, loading more, opening
 * settings and logging out, in that order. A Robolectric shadow on FirebaseAnalytics records each
 * event as its name plus its parameters in key order, then calls the real method.
 * instrumentedPackages is needed so Robolectric can shadow a class from that library.
 */
package com.welvodex.incrowd.android.framework.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@Config(shadows = AnalyticsControllerTest.ShadowFirebaseAnalytics.class,
        instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsControllerTest extends ScreenTestCase {

    @Test
    public void screenViewsARefreshAndTheLogoutReachFirebaseAnalytics() throws Exception {
        // sEvents is static and outlives a single test, so it is emptied before this one logs
        // anything.
        ShadowFirebaseAnalytics.sEvents.clear();
        SidebarActivity sidebar = login("alice", "alice-pass");
        openSidebar(sidebar, 10);
        sidebar.findViewById(R.id.list_loadmore).performClick();
        runJobs();
        openSidebar(sidebar, R.id.sidebar_settings);
        sidebar.findViewById(R.id.logout).performClick();
        runJobs();

        // the seed's menus have no string identifier
        assertEquals(Arrays.asList("Content {screen=menu:null}", "UI {action=Refresh, label=load more}",
                "Content {screen=Settings}", "Authentication {action=Logout}"), ShadowFirebaseAnalytics.sEvents);
    }

    /** Records the events the app hands to Firebase Analytics, then lets the library log them. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        static final List<String> sEvents = new ArrayList<>();
        /**
         * Robolectric injects the FirebaseAnalytics instance this shadow stands beside.
         */
        @RealObject FirebaseAnalytics mReal;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // A TreeMap sorts keys, so the string does not depend on Bundle order; action always
            // comes before label.
            TreeMap<String, Object> values = new TreeMap<>();
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
            sEvents.add(name + " " + values);
            // @Direct makes the reflector call the library's own method rather than this shadow,
            // so the call does not loop back here.
            reflector(FirebaseAnalyticsReflector.class, mReal).logEvent(name, params);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface FirebaseAnalyticsReflector {
        @Direct
        void logEvent(String name, Bundle params);
    }
}
