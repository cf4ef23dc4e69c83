package com.welvodex.incrowd.android.framework.activity.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.OfferAuthModulesDialog;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that controls the loading state of the app and makes sure all required data gets loaded
 * The following actions are performed:
 * <ul>
 *     <li>Get all the menu data </li>
 * </ul>
 */

public class LoadingActivity extends AppCompatActivity implements OfferAuthModulesDialog.FirstLoginPickerListener {

    public static final String TAG = "Loading";
    private static final String ACTION_PICK_AUTH = "ACTION_PICK_AUTH";
    /** Loading container that is shown or hidden depending on the application state */
    private View mLoadingContainer;
    /** Text that displays a short loading message to the user */
    private TextView mLoadingText;
    /** Manager that keeps the list of events that need to be performed */
    private LoadingActionManager mActionManager;
    /**
     * Finishing the activity when every action is done is the normal exit; the result was already
     * set in onCreate or by an error.
     */
    private LoadingActionManager.OnFinished mFinishedListener = new LoadingActionManager.OnFinished() {
        @Override
        public void onAllFinished(LoadingActionManager manager) {
            DLog.d(TAG, getClass().getSimpleName() + ".onAllFinished() all actions finished");
            finish();
        }
    };
    /** Action used to secure the first set of menu images are pre-loaded into memory cache, so they immediately available */
    ProviderCallbackAction<List<Menu>> mPreloadMenusAction = new ProviderCallbackAction<List<Menu>>("mPreloadMenusAction") {
        @Override
        public void start(Context c) {
            super.start(c);

            // Get the menus
            DataProviderHolder.getInstance().get(MenuProvider.class).getRootMenus(this);
        }

        @Override
        public void onSuccess2(List<Menu> result) {
            // Pre-load images about to be displayed
            List<MenuGraphic> images = new ArrayList<>();
            // Menus without a grid or thumbnail graphic add null, which is skipped below.
            for (Menu menu : result) {
                images.add(menu.getGraphic("grid"));
                images.add(menu.getGraphic("thumbnail"));
            }
            for (MenuGraphic g : images) {
                if (g != null) {
                    // Loading with a null listener only fills the cache; this action finishes
                    // right after this method returns, without waiting for the images.
                    ImageLoader.getInstance().loadImage(g.getUri(), null);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prevent screenshots unless they are enabled
        if (false == LibraryApp.getGlobals().SCREENSHOT_ENABLED) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Display nothing but the loading screen
        setContentView(R.layout.activity_loading);

        // OK is the default result; GetMenusAction replaces it with RESULT_CANCELED and the error
        // on failure.
        setResult(Activity.RESULT_OK);

        // Create the actionmanager and populate it with the required actiosn
        mActionManager = new LoadingActionManager(this, mFinishedListener);
        // Everything is only scheduled here; nothing starts before onResume() calls startQueue().
        registerActions();
        registerUserTasks(LibraryApp.getCurrent().getCurrentUser());
    }

    @Override
    public void onContentChanged() {
        // Gather the views that are immediately required to perform the task at hand
        mLoadingContainer = findViewById(R.id.lce_container);
        mLoadingText = (TextView) findViewById(R.id.lce_text);
        // The names listed refer to the ids loading_container and loading_text, while the lookup
        // uses lce_container and lce_text.
        String missingViews = "";
        missingViews += mLoadingContainer == null ? "'R.id.loading_container' " : "";
        missingViews += mLoadingText == null ? "'R.id.loading_text' " : "";
        if (false == TextUtils.isEmpty(missingViews)) {
            // Fails fast because showLoadingView and setLoadingText use these views without null
            // checks.
            throw new RuntimeException("Missing view id:" + missingViews);
        }

        showLoadingView(true);

        setupBackground();

        super.onContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mActionManager.startQueue();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any running actions are paused and rescheduled here; they restart on the next
        // onResume().
        showLoadingView(false);

        mActionManager.stopQueue();
    }

    /**
     * Method called during initial setup, responsible of setting the correct splash screen for
     * the whitelabel. If a splash screen is already present the ImageLoader will take care of using
     * a cached copy.
     */
    protected void setupBackground() {
        ImageView bg = (ImageView) findViewById(R.id.background);
        if (bg != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // The whitelabel id comes from globals here, while reloadWhitelabelImages uses the
            // current session.
            final String bgFile = ImageLoaderFactory.WHITELABEL_FILE.wrap(
                    "whitelabel/%s/file/%s/binary",
                    LibraryApp.getGlobals().WHITELABEL_STRING_ID,
                    "image/login/background_portrait"
            );
            ImageLoader.getInstance().displayImage(bgFile, bg, options);
        }
    }

    protected LoadingActionManager getActionManager() {
        return mActionManager;
    }

    /**
     * Sets a new text to display to user
     *
     * @param text The text to display
     */
    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    /**
     * Show or hide the loading view and animate it if applicable
     *
     * @param show If true the loading view will be made visible
     */
    public void showLoadingView(boolean show) {
        if (show) {
            mLoadingContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_show));
            mLoadingContainer.setVisibility(View.VISIBLE);

        } else {
            mLoadingContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_hide));
            mLoadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and registers the action that are needed to be performed before this activity finishes
     */
    protected void registerActions() {
        // GET menus listener
        ProviderListenerAction menusAction = new ProviderListenerAction<MenuProvider>("GetMenusAction", MenuProvider.class) {
            // Its onUpdate schedules mPreloadMenusAction before finishing, so the queue stays
            // non-empty and the activity does not finish before the preload starts.
            @Override
            public void start(Context c) {
                super.start(c);

                getDataProvider().loadMenus();
            }

            @Override
            public void onUpdate(DataProvider provider, UpdateArgs args) {
                // Start again next action
                getListener().addAction(mPreloadMenusAction);

                super.onUpdate(provider, args);
            }

            @Override
            public void onError(DataProvider provider, IncrowdException error) {
                // Pass the error on as the activity result
                Intent i = new Intent();
                error.storeInIntent(i);
                setResult(Activity.RESULT_CANCELED, i);

                // The error is stored in the result before finish() so the caller receives it when
                // the queue empties.
                super.onError(provider, error);
            }
        };
        mActionManager.addAction(menusAction);

        // GET user contacts
        ProviderListenerAction contactsAction = new ProviderListenerAction<ContactProvider>("getContactDefinitions", ContactProvider.class) {
            @Override
            public void start(Context c) {
                super.start(c);

                getDataProvider().loadExtrasDefinitions();
            }

            // Other updates from the same provider are ignored, so the action only finishes on an
            // extras-definition update.
            @Override
            public void onUpdate(DataProvider provider, UpdateArgs args) {
                if (args instanceof ExtrasProvider.ExtrasDefinitionGetArgs) {
                    finish();
                }
            }
        };
        mActionManager.addAction(contactsAction);

        // GET user locations
        ProviderListenerAction locationAction = new ProviderListenerAction<LocationProvider>("getLocationDefinitions", LocationProvider.class) {
            @Override
            public void start(Context c) {
                super.start(c);

                getDataProvider().loadExtrasDefinitions();
            }

            @Override
            public void onUpdate(DataProvider provider, UpdateArgs args) {
                if (args instanceof ExtrasProvider.ExtrasDefinitionGetArgs) {
                    finish();
                }
            }
        };
        mActionManager.addAction(locationAction);

        // GET current user
        ProviderListenerAction userAction = new ProviderListenerAction<UserProvider>("getUserInfo", UserProvider.class) {
            @Override
            public void start(Context context) {
                super.start(context);
                getDataProvider().loadCurrentUser();
            }
        };
        mActionManager.addAction(userAction);

        // Redownload sidebar etc
        LoadingAction reloadImagesAction = new LoadingAction("reloadWhitelabelImages") {
            @Override
            public void start(Context c) {
                super.start(c);
                ArrayList<String> images = new ArrayList<>();
                // Sidebar header
                images.add(generateUri("image/sidebar/header"));
                // Menu and calendar icons
                images.add(generateUri("image/menu/home_icon"));
                images.add(generateUri("image/menu/unread_icon"));
                images.add(generateUri("image/menu/settings_icon"));
                images.add(generateUri("image/calendar/event_cell/day_icon"));


                // Remove any old versions
                for (String uri : images) {
                    // Clearing both disk and memory caches forces fresh copies on the next
                    // display.
                    ImageLoader.getInstance().getDiskCache().remove(uri);
                    MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
                }

                // The action finishes immediately, so the images themselves are not loaded during
                // loading.
                finish(); // Let the actual ImageLoader take care of loading the images
            }

            /**
             * Generate the correct uri to get the whitelabel image
             *
             * @param asset Key to request the image
             * @return      The URL to load the correct image
             */
            private String generateUri(String asset) {
                return ImageLoaderFactory.WHITELABEL_FILE.wrap(
                        "whitelabel/%s/file/%s/binary",
                        LibraryApp.getCurrent().getCurrentSession().getWhitelabelId(),
                        asset
                );
            }
        };
        mActionManager.addAction(reloadImagesAction);

        // Notification relate actions
        LoadingAction syncAction = new LoadingAction("syncNotificationSettings") {
            @Override
            public void start(Context c) {
                super.start(c);

                // The sync is only triggered here, and the action does not wait for it to
                // complete.
                APIServiceHelper.sendNotificationSettings(c);
                finish();
            }
        };
        mActionManager.addAction(syncAction);
    }

    /**
     * Checks the user related settings that control additional actions. When a user related action
     * is started from this method it should generally have ACTION_PICK as name
     *
     * @param user The user to use for comparison
     */
    protected void registerUserTasks(User user) {
        // Throws a NullPointerException if there is no current user.
        if (true == LibraryApp.getGlobals().AUTH_MODULES_ENABLED && user.getOfferAuthModules()) {

            showAuthModulePicker();
        }
    }

    /**
     * Shows the User Auth Module picker dialog, making sure we don't actually proceed before the user has made its choice
     */
    protected void showAuthModulePicker() {
        // The placeholder keeps the queue from finishing until the dialog reports dismissal or an
        // error.
        mActionManager.addAction(ACTION_PICK_AUTH);
        new OfferAuthModulesDialog().show(getSupportFragmentManager(), ACTION_PICK_AUTH);
    }

    // </ Auth Module picker listener interface >

    @Override
    public void onOfferAuthDismiss(boolean dismissed) {
        // Both dialog outcomes remove the placeholder, which may finish the activity.
        mActionManager.removeAction(ACTION_PICK_AUTH);
    }

    @Override
    public void onOfferAuthError(@NonNull IncrowdException error) {
        DLog.e(TAG, getClass().getSimpleName() + ".onOfferAuthError()", error);
        mActionManager.removeAction(ACTION_PICK_AUTH);
    }

}
