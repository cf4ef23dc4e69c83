package com.fendevo.android.core.api;

import android.os.AsyncTask;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.welvodex.incrowd.android.AppTestCase;
import com.welvodex.incrowd.android.framework.database.CDICStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job tests: logs in as AuthLoginHandler does and records what a provider tells its listeners
 * (UpdateArgs on success, IncrowdException on error).
 */
abstract class JobTestCase extends AppTestCase {

    protected final List<Object> updates = new ArrayList<>();

    protected void loginAs(String username, String password) throws Exception {
        app.getDataProviderHolder().get(SessionProvider.class).login(username, password);
        runJobs();
    }

    protected <P extends DataProvider> P listen(Class<P> providerClass) {
        P provider = app.getDataProviderHolder().get(providerClass);
        provider.addUpdateListener(new Listener() {
            @Override
            public void onUpdate(DataProvider p, UpdateArgs args) {
                updates.add(args);
            }

            @Override
            public void onError(DataProvider p, IncrowdException e) {
                updates.add(e);
            }
        });
        return provider;
    }

    /** Lets the providers' database reads (AsyncFetch, run one after another) finish and report. */
    protected void finishFetches() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        idle();
    }

    protected CDICStorage storage() {
        return app.getStorage();
    }
}
