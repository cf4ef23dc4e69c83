/*
 * Abstract list screen for the items of one menu, driven by an ItemListPresenter that calls
 * setContent, showLoading, showContent and onError. The menu must be present in the arguments, and
 * onCreate throws if it is not. Each result replaces every adapter row through the subclass's
 * convertToContentRows and then follows any pending route. That route step opens the matching
 * item, refreshes once if the target looks newer than the list, or else opens a search result. A
 * refresh entry in the options menu is wired through RefreshMenuItemHelper, which also shows the
 * progress during a refresh.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.ItemListScreen;
import com.fendevo.android.core.utils.RefreshMenuItemHelper;

import java.util.List;

/**
 * Fragment for showing a list of content belonging to some IN|CROWD menu.
 *
 * Demonstrates how to:
 * <ul>
 *     <li>create MVP fragments that work together with presenters and data providers</li>
 *     <li>auto save/restore screen state and do correct data management on lifecycle events (OnCreateView/OnDestroyView)</li>
 * </ul>
 */
public abstract class ItemListFragment<ItemType extends Item, C extends ContentAdapter.Content<ItemType>> extends ListScreenFragment<ItemListScreen<ItemType>, ItemListPresenter<ItemType>, ItemAdapter<ItemType, C, ?>> implements ItemListScreen<ItemType> {

    public static final String TAG = "ItemList";

    private Menu mMenuFromArgs;
    /**
     * Exists only between onCreateOptionsMenu and onDestroyOptionsMenu, which is why showRefresh
     * checks it for null.
     */
    private RefreshMenuItemHelper mRefreshMenuItemHelper = null;
    private Route pendingRoute;
    /**
     * Number of refreshes started by the route lookup, limited to one. It is not saved in the
     * instance state, so recreation resets it to 0.
     */
    private int routeRefreshCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remember for current lifecycle.
        mMenuFromArgs = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");

        if (mMenuFromArgs == null) {
            throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "Missing Defines.EXTRA_MENU");
        }

        if(savedInstanceState != null) {
            pendingRoute = Route.cast(savedInstanceState.getSerializable("incrowd.intent.extra.ROUTE"));
        }else {
            pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));
        }

        if(savedInstanceState == null) {
            // Track only on first creation, not on restore.
            AnalyticsController.getInstance().trackScreen(String.format("menu:%s", mMenuFromArgs.getStringIdentifier()));
        }
        // Without this call onCreateOptionsMenu would not run and the refresh helper would never
        // be attached.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("incrowd.intent.extra.ROUTE", pendingRoute);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mRefreshMenuItemHelper = RefreshMenuItemHelper.attach(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        mRefreshMenuItemHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on the refresh entry is handled here; any other entry goes to the default
        // handling.
        if (true == mRefreshMenuItemHelper.isRefreshSelected(item)) {
            getPresenter().onRefresh();
            // Event consumed at this point.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Menu getMenu() {
        return mMenuFromArgs;
    }

    protected Route getPendingRoute() {
        return pendingRoute;
    }

    protected boolean hasRoutePending() {
        return getPendingRoute() != null;
    }

    /**
     * Subclasses map loaded items to adapter rows; openPendingRoute reads the items back through
     * getRowContent.
     */
    protected abstract List<C> convertToContentRows(List<ItemType> mContent);

    /**
     * Takes the route part that follows this menu's id and acts only if its type equals
     * getRouteType(). Example: the first row has id 100 and the route targets 120, which is not in
     * the list. With routeRefreshCount at 0 a refresh starts, the route stays pending, and the
     * next setContent searches again; if 120 is still missing, the search result opens. A target
     * of 80 that is not in the list opens the search result at once.
     */
    protected void openPendingRoute() {
        // Follow the route to the targeted item.
        Route.Part nextPart = pendingRoute.getNextPart("menu", mMenuFromArgs.getObjectId());
        if (nextPart != null && nextPart.isType(getRouteType())) {
            ItemAdapter adapter = getAdapter();
            // Look up the targeted item in the list.
            ItemType targetedItem = null;
            // Linear search over the adapter rows, comparing object ids with equals.
            for (int i = 0; i < adapter.getCount(); i++) {
                ItemType candidate = (ItemType) adapter.getRowContent(i);
                if (candidate.getObjectId().equals(nextPart.getId())) {
                    targetedItem = candidate;
                    break;
                }
            }
            if (targetedItem != null) {
                openItem(targetedItem);
                pendingRoute = null;
            } else if (getAdapter().getCount() > 0
                    && nextPart.getId() > ((Item) getAdapter().getItem(0).getContent()).getObjectId()
                    && routeRefreshCount < 1) {
                // The item may be newer than the list; refresh, but only once.
                getPresenter().onRefresh();
                this.routeRefreshCount++;
            } else {
                // Not in list, open the search result directly.
                startFragment(IntentBuilder.get()
                        .openSearchResult(getMenu().getType(), nextPart.getId(), getMenu().getObjectId(), pendingRoute));
                pendingRoute = null;
            }
        } else {
            // We're not at a part of this menu, so we stop following the route in this menu.
            pendingRoute = null;
        }
    }

    /**
     * Default type of the route part handled by this list; subclasses can override it to match a
     * different part type.
     */
    protected String getRouteType() {
        return "item";
    }

    @Override
    public String getTitle() {
        // The presenter's menu is preferred once it exists, and the argument menu is used before
        // that.
        if (getPresenter() != null) {
            return getPresenter().getMenu().getDisplayTitle();
        }
        return mMenuFromArgs.getDisplayTitle();
    }

    @Override
    public void showContent() {
        showList(true);
        showRefresh(false);
    }

    @Override
    public void showLoading(boolean showRefresh) {
        // A refresh shows only the progress in the options menu and keeps the list visible;
        // otherwise the full loading view replaces it.
        if (showRefresh) {
            showRefresh(true);
        } else {
            showLoadingView(true);
        }
    }

    public void showRefresh(boolean show) {
        if (mRefreshMenuItemHelper != null) {
            mRefreshMenuItemHelper.showProgress(getActivity(), show);
        }
    }

    @Override
    public void setContent(List<ItemType> results) {
        ItemAdapter adapter = getAdapter();
        // Change notifications are switched off for clear and addAll and sent once afterwards, so
        // each result redraws the list a single time.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(convertToContentRows(results));
        adapter.notifyDataSetChanged();
        // The route is followed only after the rows are loaded, because the lookup searches the
        // adapter.
        if (hasRoutePending()) {
            openPendingRoute();
        }
    }
    
    @Override
    public void onError(IncrowdException e) {
        // Show error text and stop the refresh progress.
        setEmptyText(getString(R.string.error_load_failed));
        showList(false);
        showRefresh(false);
    }

    @Override
    public void onListItemClick(ListView listView, View convertView, int position, long id) {
        // The click position is used directly as the adapter row index.
        ItemType item = getAdapter().getRowContent(position);
        openItem(item);
    }

    protected void openItem(ItemType item) {
        // Start a wrapper fragment for detail view.
        Intent intent = new Intent();
        // Uses the same extra keys that ItemDetailFragment reads. The "_detail" layout is the
        // value MessageDetailFragment maps to its plain detail presenter, and the pending route
        // goes along for the detail screen to continue.
        intent.putExtra("incrowd.defines.TYPE", getMenu().getType());
        intent.putExtra("incrowd.defines.LAYOUT", "_detail");
        intent.putExtra("incrowd.defines.EXTRA_ITEM", item);
        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        intent.putExtra("incrowd.intent.extra.ROUTE", getPendingRoute());
        startFragment(intent);
    }
}
