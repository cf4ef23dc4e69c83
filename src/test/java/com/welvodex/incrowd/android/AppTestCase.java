/*
 * Base class for Robolectric tests that boot the whole app and drive it as the Android host would.
 * Before each test it makes paused AsyncTasks run inline, takes the LibraryApp and starts an
 * ApiStubServer whose URLs go into LibraryGlobals. After each test it destroys open activities,
 * closes storage, stops the server and nulls static state so the next test starts clean. In
 * between, tests open activities with launch, login or start, run queued APIService starts with
 * runJobs, flush the main looper with idle, and follow app-requested activities with next or
 * runForResult. screenText flattens visible texts into lines for assertions.
 */
package com.welvodex.incrowd.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvodex.android.cdac.service.ThreadedJobService;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.services.api.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import apistub.ApiStubServer;

/**
 * Base of the tests that run the app from its start (the manifest's Application and launcher
 * activity) against the stand-in API server. It plays the host's part: it runs the started API
 * service jobs, delivers broadcasts and activity results, and starts the activities the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Null when a subclass's startServer returns null, which endProcess checks before stopping it.
     */
    protected ApiStubServer server;
    protected LibraryApp app;
    /**
     * Every activity opened through start, in opening order; endProcess tears down the live ones
     * and controllerOf searches this list.
     */
    private final List<ActivityController<?>> mActivities = new ArrayList<>();
    /**
     * Incremented before each onStartCommand, so every start in a test gets a distinct id.
     */
    private int mStartId;

    @Before
    public void setUpProcess() {
        // storage fetches (AsyncTask) run when started, so idle() delivers their results
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = LibraryApp.getCurrent();
        server = startServer();
    }

    /**
     * Starts the stand-in server on a free port of this machine and points the settings at it.
     */
    protected ApiStubServer startServer() {
        ApiStubServer stub = ApiStubServer.start(0);
        LibraryGlobals globals = LibraryApp.getGlobals();
        // Only the two URLs change, and this happens in @Before, before any activity starts, so
        // the app's first requests already go to this server.
        globals.API_URL = stub.apiUrl();
        globals.API_STATUS_URL = stub.statusUrl();
        return stub;
    }

    @After
    public void endProcess() throws Exception {
        // Activities already destroyed are skipped so no controller is driven through destroy
        // twice.
        for (ActivityController<?> controller : mActivities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        app.closeStorage();
        if (null != server) {
            server.stop();
        }
        // ImageLoader is a process-wide singleton; destroying it drops its configuration so the
        // next test's app can configure it again.
        ImageLoader.getInstance().destroy();
        // the next test starts a new process: the app's static singletons go with this one (the
        // library version values are set once, when the class loads)
        for (Class<?> klass : new Class<?>[]{AttachmentController.class, Stylar.class,
                MultitaskingTracker.class, AnalyticsController.class, LibraryGlobals.class, UDID.class}) {
            // Only static, non-final, reference-typed fields are nulled: Field.set cannot write a
            // static final field, and a primitive cannot hold null.
            for (Field field : klass.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && !field.getName().startsWith("LIBRARY_")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // FileProvider keeps each authority's folders (this process's data dirs) in a static cache
        Field fileProviderCache = FileProvider.class.getDeclaredField("sCache");
        fileProviderCache.setAccessible(true);
        ((Map<?, ?>) fileProviderCache.get(null)).clear();
    }

    /** Runs the queued main thread work (broadcasts, processor updates, UI posts). */
    protected void idle() {
        // Runs only the tasks due at the current looper time; posts delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs every API job the app has started, as the host does: a service per start intent, its
     * job thread finished, then the main looper idled so the local broadcast arrives.
     */
    protected void runJobs() throws Exception {
        // Idling first lets pending main-thread work issue its service starts before the queue is
        // read.
        idle();
        Intent intent;
        // Each getNextStartedService call consumes one intent in start order. A start made by a
        // job is therefore picked up later by this same loop, and the loop ends only when none are
        // left.
        while (null != (intent = shadowOf(app).getNextStartedService())) {
            // Starts of any other service are consumed and dropped without running.
            if (null == intent.getComponent()
                    || !APIService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // A new service instance per intent, so each start's jobs run on that instance's own
            // thread pool.
            APIService service = Robolectric.buildService(APIService.class, intent).create().get();
            service.onStartCommand(intent, 0, ++mStartId);
            idle();
            // mGeneralThreadPool is private to ThreadedJobService. shutdown lets queued jobs
            // finish but accepts no new ones, and awaitTermination waits up to 30 seconds. A job
            // still running after that is left behind and the loop moves on.
            Field pool = ThreadedJobService.class.getDeclaredField("mGeneralThreadPool");
            pool.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(service);
            executor.shutdown();
            executor.awaitTermination(30, TimeUnit.SECONDS);
            // This second idle delivers what the finished jobs posted to the main thread.
            idle();
        }
    }

    /** Creates, starts and resumes the activity that the intent resolves to, as the host does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        // Resolved even when the intent names a component, but info is used only when it does not;
        // with neither a component nor a match, info is null and the dereference below throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<T> klass = (Class<T>) Class.forName(null != intent.getComponent()
                ? intent.getComponent().getClassName() : info.activityInfo.name);
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        ActivityController<T> controller = Robolectric.buildActivity(klass, intent).setup();
        mActivities.add(controller);
        // Runs the API calls the new activity started while coming up, so callers get it with its
        // data loaded.
        runJobs();
        return controller.get();
    }

    /** The controller through which the host drives an activity's lifecycle. */
    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : mActivities) {
            // Identity match against each controller's current activity; after recreate a
            // controller returns the new instance, so the old one is no longer found.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity);
    }

    /**
     * Installs another app's activity for the filter's intents (category DEFAULT added), as a
     * device has a viewer, calendar or gallery.
     */
    protected void installActivityFor(IntentFilter filter) throws Exception {
        // Fake package, with the class name built from the filter's first action. Filters with
        // different first actions get separate handlers, while a repeated action reuses the one
        // already added.
        ComponentName handler = new ComponentName("org.example.handler", "Handler" + filter.getAction(0));
        // Implicit activity starts only match filters in the DEFAULT category, so without it
        // nothing would resolve to this handler.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** Starts the manifest's launcher activity. */
    protected <T extends Activity> T launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return start(intent.setClassName(app, info.activityInfo.name));
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    protected <T extends Activity> T next() throws Exception {
        // Consumes the intent, so each call moves on to the next requested activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return null == intent ? null : start(intent);
    }

    /**
     * Runs an activity started for a result until it finishes, then hands its result back to the
     * activity that asked for it.
     */
    protected void runForResult(Activity caller) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity started = start(request.intent);
        // At most 100 rounds of runJobs; if the activity never finishes, the caller still receives
        // whatever result code and data were set so far.
        for (int i = 0; i < 100 && !started.isFinishing(); i++) {
            runJobs();
        }
        // The request's own intent is passed back so the shadow matches this result to the
        // caller's pending request.
        shadowOf(caller).receiveResult(request.intent, shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        idle();
    }

    /** Types the username and password into the login screen and submits them. */
    protected void submitLogin(Activity login, String username, String password) throws Exception {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // performClick runs the click listener at once, and runJobs then executes the login call
        // it queued.
        login.findViewById(R.id.submit).performClick();
        runJobs();
    }

    /**
     * Logs in from the launcher with a user of the stand-in server, runs the loading screen and
     * returns the content activity it opens.
     */
    protected <T extends Activity> T login(String username, String password) throws Exception {
        Activity login = launch();
        submitLogin(login, username, password);
        // The login screen started the loading screen for a result. Running that screen to its
        // finish and handing back the result leads the login screen to request the content
        // activity that next() then opens.
        runForResult(login);
        return next();
    }

    /** The texts the screen shows, top to bottom, one per line. */
    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    public static String screenText(View root) {
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // Only this view's own visibility is checked, so an INVISIBLE or GONE view hides its whole
        // subtree.
        if (View.VISIBLE != view.getVisibility()) {
            return;
        }
        // Empty texts add no blank lines; buttons and edit fields are TextViews too, so their
        // texts are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Depth first, each parent before its children and children in index order, which gives
        // the line order of the result.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
