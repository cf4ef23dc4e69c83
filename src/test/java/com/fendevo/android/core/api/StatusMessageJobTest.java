package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.impl.StatusMessagePresenterImpl;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;
import com.welvodex.incrowd.android.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import apistub.StubState;

public class StatusMessageJobTest extends AppTestCase {

    @Test
    public void attachingFetchesTheStatusWithoutASession() throws Exception {
        List<StatusMessageApiResponses.StatusMessage> shown = new ArrayList<>();
        List<IncrowdException> errors = new ArrayList<>();
        StatusMessagePresenterImpl presenter = new StatusMessagePresenterImpl();

        presenter.attachScreen(new StatusMessageScreen() {
            @Override
            public void onStatusMessage(StatusMessageApiResponses.StatusMessage message) {
                shown.add(message);
            }

            @Override
            public void onError(IncrowdException e) {
                errors.add(e);
            }
        });
        runJobs();

        StubState.Request request = server.state.lastRequests.get("GET status");
        assertFalse(request.headers.get("x-icp-client").isEmpty());
        assertNull(request.headers.get("session-token"));
        assertTrue(errors.isEmpty());
        StatusMessageApiResponses.StatusMessage message = shown.get(0);
        assertEquals("The stand-in server is running.", message.getMessage());
        assertEquals(StatusMessageApiResponses.Severity.NOTICE, message.getSeverity());
        assertEquals("https://status.example.org/", message.getLink().getHref());
    }
}
