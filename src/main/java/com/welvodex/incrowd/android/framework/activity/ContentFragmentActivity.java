/*
 * Hosts content fragments in one container. It starts with a root home-submenu fragment and stacks
 * further fragments on top of it through the back stack. A route can arrive as an intent extra in
 * onCreate or onNewIntent; openRoute removes the extra, and resolveRouteAsync asks the menu
 * provider for the parent chain of the route's last menu part and turns each menu into an intent.
 * onRouteResolved either holds that list until onResume while the state is saved, or starts the
 * fragments in order, with the first one clearing the back stack. Back presses and the toolbar
 * home button go to the current ContentFragment first, and every back stack change refreshes the
 * up arrow and the title.
 */
package com.welvodex.incrowd.android.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.Defines;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.ContentFragmentHost;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContentFragmentActivity extends AppCompatActivity implements ContentFragmentHost,
                                                                          FragmentManager.OnBackStackChangedListener
{
protected static final String TAG = "ContentFragmentActivity";
    /**
     * Set in onCreate from LibraryApp; resolveIntent uses it to turn an intent into a
     * ContentFragment, or into null when no fragment fits.
     */
    private FragmentResolver mFragmentResolver= null;

    /**
     * Found in onContentChanged; its id is the target of every replace transaction and of the back
     * handling lookup.
     */
    private View mContentContainer= null;

    /**
     * Paired with mPendingIntentStack; both are set together in onRouteResolved and replayed
     * together in onResume.
     */
    private Route mPendingRoute= null;

    /**
     * A non-null value marks a route result that arrived after the state was saved and still waits
     * to be shown.
     */
    private List<Intent> mPendingIntentStack= null;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Calligraphy so that its font handling applies to this
        // activity's views.
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        DLog.v( TAG, getClass().getSimpleName() + ".onCreate() intent:" + getIntent() );
        DLog.v( TAG, getClass().getSimpleName() + ".onCreate() intent.extras:" + getIntent().getExtras() );
        DLog.i( TAG, getClass().getSimpleName() + ".onCreate() isCurrentSessionValid:" + LibraryApp.getCurrent().isCurrentSessionValid() );

        // Without a valid session the login screen is started and this activity finishes at once;
        // super.onCreate must still be called, and it gets null so no saved fragments are
        // restored.
        if(!LibraryApp.getCurrent().isCurrentSessionValid())
        {
            navigateToLogin();
            finish();
            super.onCreate(null);
            return;
        }

        super.onCreate( savedInstanceState );

        // FLAG_SECURE stops screenshots of this window unless the app globals enable them.
        if( false == LibraryApp.getGlobals().SCREENSHOT_ENABLED )
        {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE,
                                  WindowManager.LayoutParams.FLAG_SECURE );
        }
        // Watch the fragment manager for changes
        getSupportFragmentManager().addOnBackStackChangedListener( this );

        // Must be set before showRoot or openRoute, which resolve fragments through it.
        mFragmentResolver= LibraryApp.getFragmentResolver();

        // Setting the content view triggers onContentChanged, which finds the container and the
        // toolbar, so this has to run before any fragment transaction.
        setContentView(getLayoutResId());

        // The root is shown first so a route's fragments stack on top of it. After recreation the
        // fragment manager restores the shown fragments itself.
        if( null == savedInstanceState )
        {
            showRoot();
        }

        if( true == isRouteAvailable() )
        {
            openRoute();
        }

    }

    @LayoutRes
    protected int getLayoutResId()
    {
        // Subclasses may return another layout, but it must still hold R.id.content_frame, and
        // R.id.toolbar for the action bar.
        return R.layout.activity_content;
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        mContentContainer = findViewById( R.id.content_frame );
        if( null == mContentContainer )
        {
            // Fails early, because every fragment transaction and the back handling need this
            // container.
            throw new RuntimeException( "Your content must have a ViewGroup-Layout whose id attribute is 'R.id.content_frame'" );
        }

        setSupportActionBar( (Toolbar) findViewById( R.id.toolbar ) );
    }

    @Override
    public void onBackPressed()
    {
        // Let the current fragment handle the back press first
        if( false == onFragmentHandleBack( true ) )
        {
            // Only when the fragment does not consume the press does the default handling pop the
            // back stack or finish the activity.
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the fragment in the container consumed the event; fromBackPress true calls
     * its onBackPressed, false (the toolbar home button) calls onBackItemSelected. Returns false
     * when the container holds no ContentFragment.
     */
    private boolean onFragmentHandleBack( boolean fromBackPress )
    {
        boolean consumed= false;

        // We always handle backsteps between fragments
        Fragment fragment= getSupportFragmentManager().findFragmentById( mContentContainer.getId() );
        if( null != fragment && fragment instanceof ContentFragment )
        {
            if( true == fromBackPress )
            {
                consumed= ((ContentFragment)fragment).onBackPressed();
            }
            else
            {
                consumed= ((ContentFragment)fragment).onBackItemSelected();
            }
        }

        return consumed;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with the stopped calls in onStop so both trackers see every start and stop of
        // this activity.
        AnalyticsController.getInstance().activityStarted( this );
        MultitaskingTracker.getInstance().activityStarted( this );
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AnalyticsController.getInstance().activityStopped( this );
        MultitaskingTracker.getInstance().activityStopped( this );
    }

    /**
     * Both a success and an error broadcast on the session-unauthorized callback send the user to
     * login; onError reports the error as handled by returning true.
     */
    BaseApiReceiver mSessionUnAuthReceiver = new BaseApiReceiver() {
        @Override
        public void onSuccess(Intent intent) {
            ContentFragmentActivity.this.navigateToLogin();
        }

        @Override
        public boolean onError(Intent intent, IncrowdException e) {
            ContentFragmentActivity.this.navigateToLogin();
            return true;
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();

        // A route resolved while the state was saved is shown now.
        if( null != mPendingIntentStack )
        {
            // The field is cleared before the replay so the deferred stack is shown only once.
            List<Intent> pendingIntentStack= mPendingIntentStack;
            mPendingIntentStack= null;
            onRouteResolved( mPendingRoute, pendingIntentStack );
            mPendingRoute= null;
        }

        // Runs after any replay so the up arrow and the title match the fragments now shown.
        syncActionBarContent();
        // Registered only while the activity is resumed; onPause unregisters it before
        // super.onPause.
        mSessionUnAuthReceiver.register( this, new IntentFilter(Defines.SESSION_UNAUTHORIZED_CALLBACK) );
    }

    @Override
    protected void onPause()
    {
        mSessionUnAuthReceiver.unregister( this );

        super.onPause();
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        DLog.v( TAG, getClass().getSimpleName() + ".onNewIntent() intent" + intent );
        // getExtras returns null when the intent carries no extras, hence the check before logging
        // each key.
        Bundle b = intent.getExtras();
        if( null != b)
        {
        for( String key : b.keySet() )
        {
            DLog.v( TAG, getClass().getSimpleName() + ".onNewIntent() intent.extras[" + key + ":" + b.get( key ) + "]" );
        }
        }

        // Replaces the stored intent so that isRouteAvailable and openRoute read the new intent's
        // route extra.
        setIntent( intent );

        // If a route is available, open it
        if( true == isRouteAvailable() )
        {
            openRoute();
        }
    }

    protected void navigateToLogin()
    {
        startActivity( IntentBuilder.get().openLogin(-1, -1, null) );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The toolbar up arrow first goes to the fragment, then pops one back stack entry; the
        // event is always reported as consumed.
        if( android.R.id.home == item.getItemId() )
        {
            if( false ==  onFragmentHandleBack(false) )
            {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    protected boolean isRouteAvailable()
    {
        return getIntent().hasExtra( Defines.EXTRA_ROUTE );
    }

    protected void openRoute()
    {
        if( true == isRouteAvailable() )
        {
            // A value that does not cast to a Route gives null; no resolution starts, but the
            // extra is still removed below.
            Route route= Route.cast( getIntent().getSerializableExtra(Defines.EXTRA_ROUTE) );
            DLog.i( TAG, getClass().getSimpleName() + ".openRoute() opening route:" + route );

            if( null!=route )
            {
                resolveRouteAsync( route );
            }

            // The route is consumed, remove it from the intent
            {
                // After removal isRouteAvailable returns false, so the same route is not resolved
                // again.
                Intent intent = getIntent();
                intent.removeExtra( Defines.EXTRA_ROUTE );
                setIntent( intent );
            }
        }
    }

    protected void resolveRouteAsync( @NonNull final Route route )
    {
        {
            // Only the last part of menu type counts; for parts [menu 3, event 9, menu 7] it is
            // menu 7. When no part is a menu, nothing is requested and nothing changes on screen.
            Route.Part lastPartOfTypeMenu= null;

            List<Route.Part> parts= route.getParts();
            for( Route.Part part : parts )
            {
                if( part.isType( Defines.TYPE_ISA_MENU) )
                {
                    lastPartOfTypeMenu= part;
                }
            }
            DLog.i( TAG, getClass().getSimpleName() + ".resolveRouteAsync() last menu part:" + lastPartOfTypeMenu );

            if( null != lastPartOfTypeMenu )
            {
                // The provider returns the menu chain for that id asynchronously; the callback
                // turns it into one intent per menu, in the order received.
                DataProviderHolder.getInstance().get( MenuProvider.class ).getParentMenuStructure( lastPartOfTypeMenu.getId(),
                                              new Callback<List<Menu>>() {
                    @Override
                    public void onSuccess(List<Menu> menus) {
                        // Parse the menu structure into real intents for displaying
                        List<Intent> stackOfIntents= new ArrayList<>();
                        for( Menu menu : menus)
                        {
                            // Each intent carries the menu's type and layout for the fragment
                            // resolver, the menu itself, and the whole route.
                            Intent intent= new Intent();
                            intent.putExtra( Defines.EXTRA_TYPE, menu.getType() );
                            intent.putExtra( Defines.EXTRA_LAYOUT, menu.getLayout() );
                            intent.putExtra( Defines.EXTRA_MENU, menu );
                            intent.putExtra( Defines.EXTRA_ROUTE, route);

                            stackOfIntents.add( intent );
                        }

                        // Clear navigation stack?
                        if( stackOfIntents.size() >= 1 )
                        {
                            // Only the first intent clears the back stack, so the whole chain
                            // stacks above the root; for menus [A, B, C] the back button then
                            // walks C, B, A and back to the root.
                            stackOfIntents.get( 0 ).putExtra( "flag.clear.backstack", true );
                        }
                        DLog.i( TAG, getClass().getSimpleName() + ".resolveRouteAsync() intent stack:" + stackOfIntents );

                        onRouteResolved( route, stackOfIntents );
                    }

                    @Override
                    public void onError(IncrowdException e) {
                        // The error is only logged; the screen stays as it is.
                        DLog.e( TAG, getClass().getSimpleName() + ".resolveRoutAsync()", e);
                    }
                } );
            }
        }
    }

    protected void onRouteResolved( @NonNull Route route, @NonNull List<Intent> intentStack )
    {
        // Once the state is saved no transaction may run; the result waits for onResume.
        if( true == getSupportFragmentManager().isStateSaved() )
        {
            mPendingRoute= route;
            mPendingIntentStack= intentStack;
            return;
        }

        // An empty menu chain shows only the root fragment.
        if( true == intentStack.isEmpty() )
        {
            showRoot();
        }
        else
        {
            startFragments( intentStack );
        }
    }

    protected String getContentTitle()
    {
        String fragmentTitle= null;

        // Looks up the same content_frame id as mContentContainer; the app name is the fallback
        // when there is no ContentFragment there or its title is null.
        Fragment fragment= getSupportFragmentManager().findFragmentById( R.id.content_frame );
        if( fragment instanceof ContentFragment )
        {
            fragmentTitle= ((ContentFragment)fragment).getTitle();
        }

        if( null == fragmentTitle )
        {
            fragmentTitle= getString(R.string.app_name);
        }
        return fragmentTitle;
    }

    protected ContentFragment resolveIntent( Intent intent )
    {
        // A null result is only logged; showFragment ignores a null fragment, so an unresolved
        // intent shows nothing.
        ContentFragment resolvedFragment= mFragmentResolver.resolveFragment(intent);
        if( null == resolvedFragment )
        {
            DLog.w( TAG, getClass().getSimpleName() + ".startFragment() could not resolve intent:" + intent );
        }
        return resolvedFragment;
    }

    @Override
    public void startFragments( List<Intent> intents )
    {
        // Started in list order, so each fragment is pushed on top of the one before and the last
        // one is visible.
        for( int intentIdx = 0; intentIdx<intents.size(); intentIdx++ )
        {
            startFragment( intents.get(intentIdx) );
        }
    }

    @Override
    public void startFragment(Intent intent)
    {
        showFragment( resolveIntent( intent ), intent );
    }

    @Override
    public void startFragment( Fragment fragment)
    {
        // With no intent, the clear-backstack and allow-state-loss flags never apply.
        showFragment( fragment, null );
    }

    protected void showFragment( Fragment fragment, @Nullable Intent intent )
    {
        // A null fragment, for example an intent the resolver could not handle, is skipped
        // silently.
        if( null != fragment )
        {
            // Clear the backstack comes first
            if( null != intent && true == intent.getBooleanExtra( "flag.clear.backstack", false ) )
            {
                // Clearing runs before the replace so the new fragment sits directly above the
                // root, which is never on the back stack.
                clearBackStack();
            }

            // Now add the fragment
            FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
            // Each shown fragment adds one unnamed back stack entry, so a single back press
            // returns to the previous fragment.
            fragmentTransaction.replace( mContentContainer.getId(), fragment ).addToBackStack( null );

            // State loss?
            if( null != intent && true == intent.getBooleanExtra( "flag.allow.state.loss", false ) )
            {
                // The flag lets the commit go through even after the state was saved, without a
                // transition animation.
                fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_NONE ).commitAllowingStateLoss();
            }
            else
            {
                // A plain commit throws if the state has already been saved.
                fragmentTransaction.commit();
            }
        }
    }

    protected void clearBackStack() {
        FragmentManager fm= getSupportFragmentManager();

        // popBackStackImmediate pops one entry synchronously and returns false once nothing is
        // left, so the stack is empty before the next transaction begins.
        while(true)
        {
            // Remove the last backstack entry
            if( true == fm.popBackStackImmediate() )
            {
                // Next one please
            }
            else
            {
                // nothing left
                break;
            }
        }
    }

    protected void showRoot()
    {
        // The root replaces the container without a back stack entry, so at the root the entry
        // count is 0 and the up arrow is hidden.
        ContentFragment fragment= resolveIntent( getRootFragmentIntent() );

        // Start the fragment. No stateloss
        getSupportFragmentManager().beginTransaction().
                replace(mContentContainer.getId(), fragment).
                setTransition(FragmentTransaction.TRANSIT_NONE).
                commit();
        // Runs the transaction at once so that the title lookup in syncActionBarContent already
        // finds the root fragment.
        getSupportFragmentManager().executePendingTransactions();
        syncActionBarContent();
    }

    protected Intent getRootFragmentIntent()
    {
        // The root intent has only a type and a layout, with no menu extra; the resolver maps this
        // pair to the home screen.
        Intent intent= new Intent();

        // We always load the main menu
        intent.putExtra( Defines.EXTRA_TYPE, Defines.TYPE_SUBMENU);
        intent.putExtra( Defines.EXTRA_LAYOUT, Defines.LAYOUT_HOME);

        return intent;
    }

    @Override
    public void setFragmentTitle(ContentFragment fragment, String title) {
        // The fragment argument is ignored; whatever title arrives last becomes the activity
        // title.
        setTitle(title);
    }

    @Override
    public void onBackStackChanged()
    {
        syncActionBarContent();
    }

    protected void syncActionBarContent()
    {
        final ActionBar actionBar= getSupportActionBar();
        if(null!=actionBar)
        {
            // The up arrow shows only when at least one fragment sits above the root; with the
            // root alone the count is 0 and it is hidden.
            actionBar.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount()>0);
        }
        setTitle(getContentTitle());
    }

    /**
     * Navigates to the login screen when the session is no longer valid
     * @param e error that occurred
     */
    @Override
    public void onError(IncrowdException e) {
        // Only the invalid-session and session-expired codes lead to login; any other error is
        // ignored here.
        if( e.getCode() == ErrorCodes.API_INVALID_SESSION_PROVIDED || e.getCode() == ErrorCodes.API_SESSION_EXPIRED  ){
            navigateToLogin();
        }
    }

    @Override
    public ManagedObjectStorage getMOS()
    {
        // Fragments share the storage held by LibraryApp instead of one owned by this activity.
        return LibraryApp.getCurrent().getStorage();
    }
}
