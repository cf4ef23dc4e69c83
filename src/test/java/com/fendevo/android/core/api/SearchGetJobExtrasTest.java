package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.impl.SearchProviderImpl;
import com.fendevo.android.core.dataproviders.impl.UnreadProviderImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search and unread providers fire the search job; the job must read back what they put in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGetJobExtrasTest {

    /** The app of the next test initializes the static controller again. */
    @After
    public void tearDown() {
        AttachmentController.sCtrl = null;
    }

    @Test
    public void providersFireTheSearchJobWithTheExtrasItReads() {
        LibraryApp app = LibraryApp.getCurrent();
        APIService service = Robolectric.buildService(APIService.class).get();

        SearchProviderImpl search = new SearchProviderImpl();
        search.start(app);
        search.setModelFilter(Arrays.asList("message", "event"));
        search.setMenuFilter(Arrays.asList(3, 4));
        search.search("a b", 2);
        Intent searchJob = shadowOf(app).getNextStartedService();
        assertEquals("q=a%20b&page=2&models=message%2Cevent&menus=3%2C4",
                new SearchGetJob(service, 1, searchJob).getOptions());

        UnreadProviderImpl unread = new UnreadProviderImpl();
        unread.start(app);
        unread.load(5);
        Intent unreadJob = shadowOf(app).getNextStartedService();
        assertEquals("unread&models=message%2Cevent%2Ccontact%2Clocation%2Cmediastream%2Clink&menus=5",
                new SearchGetJob(service, 2, unreadJob).getOptions());
    }
}
