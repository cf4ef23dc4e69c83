/*
 * Hosts content fragments beside a navigation drawer whose menu mixes fixed entries from
 * menu_sidebar_navigation with Menu objects handed to setContent by the presenter. onCreate
 * registers the fixed entries and attaches a SidebarPresenter; onContentChanged finds the drawer
 * views, builds the toggle, renders the current menus and starts the header image load. Each
 * setContent call rebuilds the whole menu and cancels icon loads still tracked in
 * mPendingGraphics, which maps image URIs to MenuItemAware wrappers through which the image loader
 * sets menu item icons. Selecting an item clears the back stack or starts a fragment via
 * navigateTo.
 */
package com.fendevo.android.core.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.google.android.material.navigation.NavigationView;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.MenuListPresenterImpl;
import com.fendevo.android.core.ui.screens.MenuListScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SidebarActivity extends ContentFragmentActivity implements NavigationView.OnNavigationItemSelectedListener, MenuListScreen {

    /**
     * Created only when onCreate finds a valid session, so it can still be null in onDestroy.
     */
    private MenuListPresenter mMenuPresenter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;

    /**
     * Last list given to setContent; onNavigationItemSelected searches it to map an item id back
     * to its Menu.
     */
    private List<Menu> mMenus;
    /**
     * Fixed drawer entries whose icons are reloaded on every setContent.
     */
    List<StaticMenu> staticMenus = new ArrayList<>();
    /**
     * Icon loads still in flight, keyed by image URI; items sharing a URI keep only the most
     * recently started wrapper here.
     */
    Map<String,MenuItemAware> mPendingGraphics = new HashMap<>();

    @Override @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_sidebar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a valid session the base class only sends the start to login.
        if (!LibraryApp.getCurrent().isCurrentSessionValid()) {
            // The fixed entries and presenter are skipped here, which is why onDestroy checks the
            // presenter for null.
            super.onCreate(savedInstanceState);
            return;
        }

        // add what to load for static menu entries
        staticMenus.add(new StaticMenu(R.id.sidebar_home, R.drawable.sidebar_home, uriForWhitelabelGraphic("image/menu/home_icon")));
        staticMenus.add(new StaticMenu(R.id.sidebar_unread, R.drawable.sidebar_unread, uriForWhitelabelGraphic("image/menu/unread_icon")));
        staticMenus.add(new StaticMenu( R.id.sidebar_settings, R.drawable.sidebar_settings, uriForWhitelabelGraphic("image/menu/settings_icon")));

        // Runs after staticMenus is filled so the list is ready whenever onContentChanged calls
        // setContent during or after this call.
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // SidebarPresenter turns preloadMenu into a no-op; the provider comes from the shared
        // DataProviderHolder.
        mMenuPresenter = new SidebarPresenter(DataProviderHolder.getInstance().get(MenuProvider.class));
        mMenuPresenter.attachScreen(this);
    }

    @Override
    protected void onDestroy() {
        // Pending icon loads are cancelled before the presenter is detached and the activity torn
        // down.
        stopLoadingGraphics();
        if (null != mMenuPresenter) {
            mMenuPresenter.detachScreen();
        }
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Runs each time the content view is set; a layout without the drawer or navigation view
        // fails fast with a RuntimeException.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.sidebar_drawer_layout);
        if (mDrawerLayout == null) {
            throw new RuntimeException("Unable to find drawer layout with id: 'R.id.sidebar_drawer_layout'");
        }

        mNavigationView = (NavigationView) findViewById(R.id.sidebar_navigation_view);
        if (mNavigationView == null) {
            throw new RuntimeException("Unable to find view with id: 'R.id.sidebar_navigation_view'");
        }

        // The two strings are the accessibility descriptions for the open and closed drawer
        // states.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.accessibility_menu_open, R.string.accessibility_menu_closed);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.setStatusBarBackground(R.color.Color_AppBar_StatusBarColor);
        mNavigationView.setNavigationItemSelectedListener(this);

        // Re-renders whatever menus were last received so a new layout keeps them; before any
        // arrive mMenus is null and setContent passes it through CollectionUtils.nullSafe.
        setContent(mMenus);
        loadHeaderGraphic();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate lets the indicator match the drawer state restored from the
        // saved instance.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the base class.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then reaches normal back handling.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Home clears the back stack instead of starting a fragment; unread and settings start
        // fragments with fixed type strings and no Menu.
        if (menuItem.getItemId() == R.id.sidebar_home){
            clearBackStack();
        }else if (menuItem.getItemId() == R.id.sidebar_unread){
            navigateTo("_unread", "default", null);
        }
        else if (menuItem.getItemId() == R.id.sidebar_settings){
            navigateTo("settings", "default", null);
        }
        else {

            // Dynamic items use the Menu objectId as item id (see setContent), so the first Menu
            // with that id is opened; if none matches, nothing navigates but the drawer still
            // closes.
            int menuId = menuItem.getItemId();
            for (Menu menu : mMenus) {
                if (menu.getObjectId() == menuId) {
                    navigateTo(menu.getType(), menu.getLayout(), menu);
                    break;
                }
            }
        }
        mDrawerLayout.closeDrawers();
        // Returning true marks the item as handled for every branch.
        return true;
    }

    protected void navigateTo(String typeGroup, String type, @Nullable Menu from) {
        // Every navigation asks for the back stack to be cleared; from is null for the unread and
        // settings entries.
        Intent data = new Intent()
                        .putExtra("incrowd.defines.TYPE", typeGroup)
                        .putExtra("incrowd.defines.LAYOUT", type)
                        .putExtra("incrowd.defines.EXTRA_MENU", from)
                        .putExtra("flag.clear.backstack", true);

        startFragment(data);
    }

    @Override
    protected void syncActionBarContent() {

        // The drawer icon shows only at the root; with fragments on the back stack the toggle
        // shows the up indicator instead.
        mDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
        setTitle(getContentTitle());
    }

    @Override
    public void showContent() {

    }

    @Override
    public void showLoading(boolean useTransparentLoader) {

    }

    @Override
    public void setContent(List<Menu> model){
        // wipe the current menu in case one was loaded
        this.mMenus = CollectionUtils.nullSafe(model);
        // Old loads are cancelled before the items they target are removed from the menu.
        stopLoadingGraphics();
        mNavigationView.getMenu().clear();
        mNavigationView.inflateMenu(R.menu.menu_sidebar_navigation);

        // load graphics for static menus
        fixStaticMenuGraphics(mNavigationView.getMenu());

        // iterate the loaded menus and add them
        for (Menu menu : mMenus){
            // Added to the content group with the Menu objectId as item id; all share order 1, so
            // among themselves they keep list order.
            MenuItem item = mNavigationView.getMenu().add(R.id.sidebar_section_content, menu.getObjectId(), 1, menu.getTitle());
            loadMenuGraphic(menu, item);
        }
        // Applied last so the fixed items and every added item get the sidebar font.
        fixFontNavigationMenu(mNavigationView.getMenu());
    }


    private String uriForWhitelabelGraphic(String path) {
        // Fills the whitelabel file pattern with the session's whitelabel id and the given path,
        // e.g. "image/menu/home_icon" becomes the second %s; needs a current session.
        return ImageLoaderFactory.WHITELABEL_FILE.wrap("whitelabel/%s/file/%s/binary", LibraryApp.getCurrent().getCurrentSession().getWhitelabelId(), path);
    }

    private void fixFontNavigationMenu(android.view.Menu m) {
        String fontPath = getString(R.string.Font_Sidebar_Cell_Title);
        Typeface typeface = TypefaceUtils.load(getAssets(), fontPath);
        // Walks only top-level items; submenu items keep their default font, and the typeface is
        // loaded once for all of them.
        for (int i = 0; i < m.size(); i++) {
            MenuItem menuItem = m.getItem(i);
            if (menuItem != null){
                CharSequence title = menuItem.getTitle();
                title = CalligraphyUtils.applyTypefaceSpan(title, typeface);
                menuItem.setTitle(title);
            }
        }
    }

    private void fixStaticMenuGraphics(android.view.Menu menu) {
        for (StaticMenu sm : staticMenus){
            // Each fixed entry has its own fallback drawable used only on failure; no loading or
            // empty-URI image is set, so the item keeps its current icon until a result arrives.
            DisplayImageOptions disp = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(sm.fallback)
                    .build();
            loadGraphicForMenuItem(menu.findItem(sm.menuId), sm.graphicUri, disp);
        }
    }

    private void loadMenuGraphic(Menu menu, MenuItem item) {

        MenuGraphic thumbnail = menu.getGraphic("thumbnail");
        // A Menu without a "thumbnail" graphic gets an empty URI, which the options below answer
        // with the placeholder.
        String url = thumbnail == null ? "" : thumbnail.getUri();

        DisplayImageOptions disp = new DisplayImageOptions.Builder()
                                            .cacheInMemory(true)
                                            .cacheOnDisk(true)
                                            .considerExifParams(true)
                                            .showImageOnFail(R.drawable.sidebar_placeholder)
                                            .showImageOnLoading(R.drawable.sidebar_placeholder)
                                            .showImageForEmptyUri(R.drawable.sidebar_placeholder)
                                            .build();

        loadGraphicForMenuItem(item, url, disp);
    }

    private void loadGraphicForMenuItem(MenuItem item, String url, DisplayImageOptions disp) {
        MenuItemAware mia = new MenuItemAware(item);
        // The wrapper is recorded after displayImage returns, so a load that finishes inside that
        // call leaves its entry until the next stopLoadingGraphics clears it.
        ImageLoader.getInstance().displayImage(url, mia, disp, mGraphicLoadingListener);
        mPendingGraphics.put(url, mia);
    }

    protected void loadHeaderGraphic() {

        if( mNavigationView != null ) {
            // Uses the first header view and quietly does nothing if it or an ImageView with id
            // image is missing; this load is not tracked in mPendingGraphics, so
            // stopLoadingGraphics does not cancel it.
            View headerView = mNavigationView.getHeaderView(0);
            if (headerView != null) {
                View imageView = headerView.findViewById(R.id.image);
                if (imageView instanceof ImageView) {


                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .showImageOnFail(R.drawable.submenu_header_placeholder)
                            .showImageOnLoading(R.drawable.submenu_header_placeholder)
                            .showImageForEmptyUri(R.drawable.submenu_header_placeholder)
                            .build();

                    String url = uriForWhitelabelGraphic("image/sidebar/header");
                    ImageLoader.getInstance().displayImage(url, (ImageView) imageView, options);
                }
            }
        }
    }

    private void stopLoadingGraphics() {
        for(MenuItemAware mi : mPendingGraphics.values()) {
            ImageLoader.getInstance().cancelDisplayTask(mi);
        }
        // Cleared after cancelling so no wrapper from the previous menu can be cancelled twice or
        // left behind.
        mPendingGraphics.clear();
    }

    ImageLoadingListener mGraphicLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Removes by URI, so whichever wrapper is stored under that URI is dropped.
            mPendingGraphics.remove(imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mPendingGraphics.remove(imageUri);
        }
    };

    /**
     * Pairs a fixed menu item id with its failure drawable and the whitelabel URI to load for its
     * icon.
     */
    static class StaticMenu {
        @IdRes
        int menuId;
        @DrawableRes
        int fallback;
        String graphicUri;

        StaticMenu(@IdRes int menuId, @DrawableRes int fallback, String graphicUri) {
            this.menuId = menuId;
            this.fallback = fallback;
            this.graphicUri = graphicUri;
        }
    }

    /**
     * Adapts a MenuItem to the image loader's NonViewAware target so decoded images become menu
     * icons at the sidebar icon size.
     */
    static class MenuItemAware extends NonViewAware {

        /**
         * Computed once when the class loads, using the same dimension for width and height.
         */
        static ImageSize menuIconSize = new ImageSize(
                LibraryApp.getCurrent().getResources().getDimensionPixelSize(R.dimen.Size_Sidebar_Icon),
                LibraryApp.getCurrent().getResources().getDimensionPixelSize(R.dimen.Size_Sidebar_Icon)
        );

        /**
         * Held weakly so a pending load does not keep a menu item from an earlier rebuild alive.
         */
        Reference<MenuItem> mMenuItemRef;

        MenuItemAware(MenuItem menuItem) {
            super(menuIconSize, ViewScaleType.FIT_INSIDE);
            mMenuItemRef = new WeakReference<>(menuItem);
        }

        @Override
        public boolean isCollected() {
            // Reports the target as gone once the menu item has been collected, letting the loader
            // skip displaying into it.
            return mMenuItemRef.get() == null;
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            MenuItem menuItem = mMenuItemRef.get();
            if (menuItem != null) {
                menuItem.setIcon(drawable);
                return true;
            }
            // False tells the loader the image was not set because the item is gone.
            return false;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // The app resources give the drawable the screen density before it goes through
            // setImageDrawable.
            return setImageDrawable(new BitmapDrawable(LibraryApp.getCurrent().getResources(), bitmap));
        }
    }

    /**
     * Passes null as the second constructor argument and disables menu preloading for the sidebar
     * list.
     */
    static class SidebarPresenter extends MenuListPresenterImpl {
        SidebarPresenter(MenuProvider provider) {
            super(provider, null);
        }


        @Override
        public void preloadMenu(Menu menu){
            // do nothing
        }
    }
}
