/*
 * Base class for job tests, built on AppTestCase. signIn logs in and runs the queued jobs.
 * listenTo attaches one listener that records every update and error into lists the tests assert
 * on. lastUpdate picks the newest update of a given type from that record.
 */
package com.fendevo.android.core.api;

import static org.junit.Assert.assertNotNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.welvodex.incrowd.android.AppTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Job tests: logs in as AuthLoginHandler does and listens to a provider as the presenters do.
 */
abstract class JobTestCase extends AppTestCase {

    /**
     * Filled in order of arrival and never cleared here; JUnit makes a new instance for each test,
     * so each test starts with empty lists.
     */
    protected final List<UpdateArgs> updates = new ArrayList<>();
    protected final List<IncrowdException> errors = new ArrayList<>();

    private final Listener mListener = new Listener() {
        @Override
        public void onUpdate(DataProvider provider, UpdateArgs args) {
            updates.add(args);
        }

        @Override
        public void onError(DataProvider provider, IncrowdException e) {
            errors.add(e);
        }
    };

    /** The session job opens the user's storage, starts the providers and sets the session. */
    protected void signIn(String username, String password) throws Exception {
        app.getDataProviderHolder().get(SessionProvider.class).login(username, password);
        runJobs();
        // Fails the test at once if the login jobs produced no session, rather than later with an
        // unclear error.
        assertNotNull(app.getCurrentSession());
    }

    /** The started provider of the type, with the recording listener added. */
    protected <T extends DataProvider> T listenTo(Class<T> type) {
        T provider = app.getDataProviderHolder().get(type);
        provider.addUpdateListener(mListener);
        return provider;
    }

    /** The last update of the given kind the listener received, or null. */
    protected <T> T lastUpdate(Class<T> kind) {
        for (int i = updates.size() - 1; i >= 0; i--) {
            // Searches from the end so the newest match wins; null entries never match, because
            // isInstance is false for null.
            if (kind.isInstance(updates.get(i))) {
                return kind.cast(updates.get(i));
            }
        }
        return null;
    }
}
