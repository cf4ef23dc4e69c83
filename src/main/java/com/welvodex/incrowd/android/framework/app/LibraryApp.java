/*
 * Application base class that wires up app-wide services and exposes them through a static
 * instance set in the constructor. onCreate first builds the service objects, then configures
 * debug logging, the image loader and Stylar. It then initialises notifications, attachments, auth
 * modules and the provider and processor registries, and finally runs numbered app migrations.
 * Subclasses customise behaviour by overriding the protected factory and register methods. Storage
 * is opened per session with openStorage, which also starts both registries, and closeStorage
 * stops them before closing the database.
 */
package com.welvodex.incrowd.android.framework.app;

import android.app.Application;
import android.os.StrictMode;

import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.app.migrate.CleanAttachmentsMigration;
import com.fendevo.android.core.app.migrate.ClearDatabasesMigration;
import com.fendevo.android.core.app.migrate.ClearPreferencesMigration;
import com.fendevo.android.core.app.migrate.MigrationController;
import com.fendevo.android.core.app.migrate.NotificationSettingsMigration;
import com.fendevo.android.core.app.migrate.UserMigrationController;
import com.fendevo.android.core.app.notification.FirebaseNotificationController;
import com.fendevo.android.core.app.notification.NotificationController;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.PreferencesUserStorage;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.UserStorage;
import com.fendevo.android.core.auth.password.PasswordModule;
import com.fendevo.android.core.auth.pin.PinAuthModule;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.dataproviders.impl.ContactProviderImpl;
import com.fendevo.android.core.dataproviders.impl.EventProviderImpl;
import com.fendevo.android.core.dataproviders.impl.LinkProviderImpl;
import com.fendevo.android.core.dataproviders.impl.LocationProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MediaStreamFilteredProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MediaStreamProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MenuProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MessageProviderImpl;
import com.fendevo.android.core.dataproviders.impl.SearchProviderImpl;
import com.fendevo.android.core.dataproviders.impl.SessionProviderImpl;
import com.fendevo.android.core.dataproviders.impl.UnreadProviderImpl;
import com.fendevo.android.core.dataproviders.impl.UserProviderImpl;
import com.fendevo.android.core.dataproviders.processor.ContactDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactGetProcessor;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.dataproviders.processor.LinkDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LinksGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemDeleteProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikeProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemPostProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamSyncLikesProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.dataproviders.processor.SearchGetProcessor;
import com.fendevo.android.core.dataproviders.processor.SessionLoginProcessor;
import com.fendevo.android.core.dataproviders.processor.SessionLogoutProcessor;
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor;
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.ContactProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.DummyMenuNukeProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.EventProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.LinksProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.LocationProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.MarkAllAsReadProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MediaItemProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.MediaStreamNukeProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MenuProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MessageProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.SearchProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.SessionProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.UserProcessor;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.fendevo.android.core.utils.stylar.StylarConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;

public class LibraryApp extends Application {

    protected static final String TAG = "LibraryApp";

    public static final String ACTION_LOGIN = "incrowd.intent.action.LOGIN";
    public static final String ACTION_LOADING = "incrowd.intent.action.LOADING";
    public static final String ACTION_OPEN_VIDEO = "incrowd.intent.action.OPEN_VIDEO";
    public static final String ACTION_VIEW_CONTENT = "incrowd.intent.action.VIEW_CONTENT";
    public static final String ACTION_NOTIFICATION = "incrowd.intent.action.OPEN_NOTIFICATION";

    /**
     * Assigned in the constructor, so getCurrent and the static getters work as soon as the
     * platform creates the application object. The fields they expose stay null until
     * createSingletons runs in onCreate.
     */
    private static LibraryApp sApp;

    private LibraryGlobals mGlobals = null;

    private FragmentResolver mFragmentResolver = null;

    private ExceptionHandler mExceptionHandler = null;

    private DataProviderHolder mDataProviderHolder = null;

    private DataProcessorHolder mDataProcessorHolder = null;

    /**
     * Null until openStorage is called, and null again after closeStorage.
     */
    private CDICStorage mStorage = null;

    private NotificationController mNotificationController = null;

    private AuthFactory mAuthFactory = null;

    private IntentBuilder mIntentBuilder = null;

    /**
     * Set only through setSession and may be null, which isCurrentSessionValid treats as invalid.
     */
    private Session mSession = null;

    private UserStorage mUserStorage = null;

    private User mUser = null;

    public LibraryApp() {
        sApp = this;
    }

    /**
     * Factory hook called once by createSingletons; override it to supply a subclass of the
     * globals.
     */
    protected LibraryGlobals getGlobalsInternal() {
        return new LibraryGlobals();
    }

    protected FragmentResolver getFragmentResolverInternal() {
        return new FragmentResolver();
    }

    /**
     * onCreate builds the returned builder and uses it to initialise the shared ImageLoader, so
     * overriding this changes image loading for the whole process.
     */
    protected ImageLoaderConfiguration.Builder getImageLoaderConfigBuilder() {
        return ImageLoaderFactory.createImageLoaderConfig(this);
    }

    protected StylarConfig getStylarConfig() {
        return StylarConfig.Builder.defaultBuilder(this).build();
    }

    /**
     * Returns null if no LibraryApp has been constructed in this process.
     */
    public static LibraryApp getCurrent() {
        return sApp;
    }

    /**
     * Throws NullPointerException if no LibraryApp exists yet, and returns null before
     * createSingletons has run.
     */
    public static LibraryGlobals getGlobals() {
        return getCurrent().mGlobals;
    }

    public static FragmentResolver getFragmentResolver() {
        return getCurrent().mFragmentResolver;
    }

    public ExceptionHandler getExceptionHandler() {
        return mExceptionHandler;
    }

    public NotificationController getNotificationController() {
        return mNotificationController;
    }

    public IntentBuilder getIntentBuilder() {
        return mIntentBuilder;
    }

    public DataProcessorHolder getDataProcessorHolder() {
        return mDataProcessorHolder;
    }

    public DataProviderHolder getDataProviderHolder() {
        return mDataProviderHolder;
    }

    public AuthFactory getAuthFactory() {
        return mAuthFactory;
    }

    public UserStorage getUserStorage() {
        return mUserStorage;
    }

    public User getCurrentUser() {
        return mUser;
    }

    public Session getCurrentSession() {
        return mSession;
    }

    /**
     * A missing session counts as invalid instead of throwing.
     */
    public boolean isCurrentSessionValid() {
        return null != mSession && true == mSession.isValid();
    }

    /**
     * Only constructs objects; the calls that need them set up are deferred to initSingletons.
     * ensureValues runs right after the globals are built, before onCreate reads APP_DEBUG and
     * initSingletons reads the auth flags.
     */
    protected void createSingletons() {
        mGlobals = getGlobalsInternal();
        mGlobals.ensureValues();
        mFragmentResolver = getFragmentResolverInternal();
        mExceptionHandler = new ExceptionHandler();
        mNotificationController = new FirebaseNotificationController();
        mAuthFactory = new AuthFactory();
        mUserStorage = new PreferencesUserStorage(sApp);
        mDataProviderHolder = new DataProviderHolder();
        mDataProcessorHolder = new DataProcessorHolder();
        mIntentBuilder = new IntentBuilder();
    }

    @Override
    public void onCreate() {

        // Must come first, because the APP_DEBUG check and every later step in onCreate use the
        // objects built here.
        createSingletons();

        // enable the proper logging methods, based on APP_DEBUG
        if (true == getGlobals().APP_DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            // enable logging with DLog
            DLog.enable();
        } else {
            // prevent logging from UniversalImageLib
            L.writeLogs(false);
        }

        super.onCreate();

        // init ImageLoader
        ImageLoaderConfiguration.Builder loaderConfigBuilder = getImageLoaderConfigBuilder();
        // ImageLoader.getInstance() returns a process-wide singleton, and it is initialised here
        // once with the configured builder.
        ImageLoader.getInstance().init(loaderConfigBuilder.build());

        // init Stylar
        StylarConfig stylarConfig = getStylarConfig();
        Stylar.get().init(stylarConfig);

        // Runs after createSingletons because it calls into the controller, auth factory and
        // holders built there, and before migrateApp.
        initSingletons();

        // Perform migrations if necessary
        migrateApp();
    }

    protected void initSingletons() {
        mNotificationController.init(this);

        try {
            // Downloads go under cache/attachments/downloads, which the system may clear, while
            // offline files go under offline_available in the files directory.
            File attachmentCacheDir = new File(getCacheDir(), "attachments");
            File attachmentDownloadCacheDir = new File(attachmentCacheDir, "downloads");
            AttachmentController.initInstance(
                    new File(getFilesDir(), "offline_available"),
                    attachmentDownloadCacheDir,
                    this);
        } catch (FileNotFoundException e) {
            // A missing directory is treated as fatal: wrapping it in a RuntimeException crashes
            // startup instead of running without attachments.
            throw new RuntimeException("No cache dir available, critical error!", e);
        }

        // The password module is always registered. The PIN module is registered only when both
        // AUTH_MODULES_ENABLED and AUTH_MODULE_PIN_ENABLED are true.
        mAuthFactory.registerModule(new PasswordModule());
        if (true == getGlobals().AUTH_MODULES_ENABLED) {
            if (true == getGlobals().AUTH_MODULE_PIN_ENABLED) {
                mAuthFactory.registerModule(new PinAuthModule());
            }
        }

        // Providers and processors are only registered here; both holders are started later by
        // openStorage.
        registerDataProviders(mDataProviderHolder);
        registerDataProcessors(mDataProcessorHolder);
    }

    protected void migrateApp() {
        // perform app migrations
        MigrationController migrationController = new MigrationController(this);
        registerAppMigrations(migrationController);
        migrationController.performMigrations();
    }

    /**
     * Each migration is keyed by a numeric id. CleanAttachmentsMigration is added under two ids as
     * two separate steps. An override that does not call super drops all four entries.
     */
    protected void registerAppMigrations(MigrationController migrationController) {
        migrationController.add(2016022901, new ClearDatabasesMigration());
        migrationController.add(2016022902, new ClearPreferencesMigration());
        migrationController.add(2016022903, new CleanAttachmentsMigration());
        migrationController.add(2016071201, new CleanAttachmentsMigration());
    }

    /**
     * Called from setCurrentUser for every non-null user. The user is saved after the migrations
     * run, so migrated values persist.
     */
    protected void migrateUser(User user) {
        // perform user migrations and persist the migrated user
        UserMigrationController migrationController = new UserMigrationController(this, user);
        registerUserMigrations(migrationController);
        migrationController.performMigrations();
        user.save();
    }

    protected void registerUserMigrations(UserMigrationController migrationController) {
        migrationController.add(2018062401, new NotificationSettingsMigration());
    }

    /**
     * The session provider's logout receives the current session before the user is cleared. The
     * login screen is then started with -1, -1 and null, and the logout is tracked as an
     * Authentication event.
     */
    public void logout() {
        mDataProviderHolder.get(SessionProvider.class).logout(mSession);
        setCurrentUser(null);
        startActivity(getIntentBuilder().openLogin(-1, -1, null));
        AnalyticsController.getInstance().trackEvent("Authentication", "Logout", null, null);
    }

    /**
     * Final, so every user assignment goes through the migration step. Passing null just clears
     * the user without migrating anything.
     */
    public final void setCurrentUser(@Nullable User user) {
        mUser = user;
        if (null != mUser) {
            migrateUser(mUser);
        }
    }

    public final void setSession(Session session) {
        mSession = session;
    }

    /**
     * Returns null while no storage is open.
     */
    public synchronized CDICStorage getStorage() {
        return mStorage;
    }

    /**
     * Storage is assigned before start(this) is called on either holder, so getStorage already
     * returns it while they start.
     */
    public final void openStorage(String sessionHash, String dbKey) {
        mStorage = createStorage(sessionHash, dbKey);
        mDataProviderHolder.start(this);
        mDataProcessorHolder.start(this);
    }

    /**
     * Does nothing when no storage is open. Both holders are stopped before the database is
     * closed, and the field is nulled last so getStorage returns null afterwards.
     */
    public void closeStorage() {
        if (null != mStorage) {
            mDataProviderHolder.stop();
            mDataProcessorHolder.stop();
            mStorage.closeStorage();
            mStorage = null;
        }
    }

    public CDICStorage createStorage(String sessionHash, String dbKey) {
        // Uses the application context, not this instance, and passes 0 as the third argument;
        // override it to change how storage is built.
        return new CDICStorage(getApplicationContext(), sessionHash, 0, dbKey);
    }

    /**
     * Maps each provider interface to its implementation. logout looks up SessionProvider here, so
     * that entry must stay registered.
     */
    public void registerDataProviders(DataProviderHolder holder) {
        holder.register(SessionProvider.class, new SessionProviderImpl());
        holder.register(UserProvider.class, new UserProviderImpl());
        holder.register(MenuProvider.class, new MenuProviderImpl());
        holder.register(MessageProvider.class, new MessageProviderImpl());
        holder.register(EventProvider.class, new EventProviderImpl());
        holder.register(LinkProvider.class, new LinkProviderImpl());
        holder.register(ContactProvider.class, new ContactProviderImpl());
        holder.register(LocationProvider.class, new LocationProviderImpl());
        holder.register(MediaStreamProvider.class, new MediaStreamProviderImpl());
        holder.register(MediaStreamFilteredProvider.class, new MediaStreamFilteredProviderImpl());
        holder.register(SearchProvider.class, new SearchProviderImpl());
        holder.register(UnreadProvider.class, new UnreadProviderImpl());
    }

    /**
     * One processor instance can serve several interfaces. For example, MenusGetProcessor and
     * MenuUpdatedProcessor both resolve to the same MenuProcessorImpl and share any state it
     * holds.
     */
    public void registerDataProcessors(DataProcessorHolder holder) {
        MenuProcessorImpl menuProcessor = new MenuProcessorImpl();
        holder.register(MenusGetProcessor.class, menuProcessor);
        holder.register(MenuUpdatedProcessor.class, menuProcessor);

        holder.register(MessageProcessor.class, new MessageProcessorImpl());
        holder.register(EventProcessor.class, new EventProcessorImpl());

        LinksProcessorImpl linkProcessor = new LinksProcessorImpl();
        holder.register(LinksGetProcessor.class, linkProcessor);
        holder.register(LinkDetailGetProcessor.class, linkProcessor);

        SessionProcessorImpl sessionProcessor = new SessionProcessorImpl();
        holder.register(SessionLogoutProcessor.class, sessionProcessor);
        holder.register(SessionLoginProcessor.class, sessionProcessor);

        UserProcessor userProcessor = new UserProcessor();
        holder.register(UserInfoGetProcessor.class, userProcessor);
        holder.register(UserUpdateProfilePictureProcessor.class, userProcessor);

        MediaItemProcessor mediaItemProcessor = new MediaItemProcessor();
        holder.register(MediaStreamGetProcessor.class, mediaItemProcessor);
        holder.register(MediaStreamSyncLikesProcessor.class, mediaItemProcessor);
        holder.register(MediaItemDetailGetProcessor.class, mediaItemProcessor);
        holder.register(MediaItemPostProcessor.class, mediaItemProcessor);
        holder.register(MediaItemLikeProcessor.class, mediaItemProcessor);
        holder.register(MediaItemDeleteProcessor.class, mediaItemProcessor);
        holder.register(MediaItemLikersProcessor.class, mediaItemProcessor);

        ContactProcessor contactProcessor = new ContactProcessor();
        holder.register(ContactGetProcessor.class, contactProcessor);
        holder.register(ContactDetailGetProcessor.class, contactProcessor);
        holder.register(ContactDefinitionGetProcessor.class, contactProcessor);

        LocationProcessor locationProcessor = new LocationProcessor();
        holder.register(LocationGetProcessor.class, locationProcessor);
        holder.register(LocationDetailGetProcessor.class, locationProcessor);
        holder.register(LocationDefinitionGetProcessor.class, locationProcessor);

        // Five of the six nuke interfaces share this one dummy instance; only the media stream one
        // gets MediaStreamNukeProcessorImpl.
        DummyMenuNukeProcessor dummyNukeProcessor = new DummyMenuNukeProcessor();
        holder.register(MenuNukeProcessor.MessageNukeProcessor.class, dummyNukeProcessor);
        holder.register(MenuNukeProcessor.EventNukeProcessor.class, dummyNukeProcessor);
        holder.register(MenuNukeProcessor.ContactNukeProcessor.class, dummyNukeProcessor);
        holder.register(MenuNukeProcessor.LocationNukeProcessor.class, dummyNukeProcessor);
        holder.register(MenuNukeProcessor.MediaStreamNukeProcessor.class, new MediaStreamNukeProcessorImpl());
        holder.register(MenuNukeProcessor.LinkNukeProcessor.class, dummyNukeProcessor);

        holder.register(SearchGetProcessor.class, new SearchProcessor());

        holder.register(MarkAllAsReadProcessor.class, new MarkAllAsReadProcessorImpl());
    }
}
