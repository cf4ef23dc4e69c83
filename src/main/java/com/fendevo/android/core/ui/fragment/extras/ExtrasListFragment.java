/*
 * Shows a menu's extras items as a list that is sorted and optionally split into sections, and can
 * follow a pending route to one item. onCreate reads the menu and any pending route, from the
 * saved state or the arguments. When the presenter hands items to setContent, the items are sorted
 * by the group-by value and then by the title value, wrapped into rows with section headers, and
 * put in the adapter, after which openPendingRoute tries the route. The route is cleared once it
 * is opened, rejected or handed to a search result, and at most one refresh is requested while it
 * waits. Subclasses supply the route type, the title field, how an item opens and how search is
 * reached.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.ExtrasListPresenter;
import com.fendevo.android.core.ui.adapters.ExtrasAdapter;
import com.fendevo.android.core.ui.adapters.ExtrasAdapter.ExtrasRow;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.ExtrasListScreen;
import com.fendevo.android.core.utils.RefreshMenuItemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ExtrasListFragment<E extends Extras>
        extends ListScreenFragment<ExtrasListScreen<E>, ExtrasListPresenter<E>, ExtrasAdapter<E, ExtrasRow<E>>>
        implements ExtrasListScreen<E> {

    /**
     * Compares case-insensitively and puts nulls after every non-null value: "b" against null
     * gives -1, so "b" sorts first, and two nulls compare equal.
     */
    protected static Comparator<String> NULL_SAFE_COMPARATOR = (s1, s2) -> {
        if (s1 == null && s2 == null) return 0;
        else if (s1 == null) return 1;
        else if (s2 == null) return -1;
        else return s1.compareToIgnoreCase(s2);
    };

    private Menu mMenuFromArgs;
    private Route pendingRoute;
    /**
     * Counts refreshes requested while resolving the route; openPendingRoute allows only one
     * before it falls back to a search result.
     */
    private int routeRefreshCount = 0;
    RefreshMenuItemHelper mRefreshMenuItemHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be present, and the menu in it is required because the title,
        // tracking, grouping and routing all read it.
        mMenuFromArgs = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        if (mMenuFromArgs == null) {
            throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "Missing Defines.EXTRA_MENU");
        }

        // Restore the pending route from the saved state, or take it from the arguments.
        if (savedInstanceState != null) {
            // The saved state wins because pendingRoute is set to null once handled and saved that
            // way, so reading the arguments again after recreation would replay a route already
            // followed.
            pendingRoute = Route.cast(savedInstanceState.getSerializable("incrowd.intent.extra.ROUTE"));
        } else {
            pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));
        }

        // Screen tracking runs only on first creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            // Track the screen usage
            AnalyticsController.getInstance().trackScreen(String.format("menu:%s", mMenuFromArgs.getStringIdentifier()));
        }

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
        // The helper lives only between onCreateOptionsMenu and onDestroyOptionsMenu, which is why
        // showRefresh checks it for null.
        mRefreshMenuItemHelper = RefreshMenuItemHelper.attach(menu);
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        mRefreshMenuItemHelper = null;
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Relies on onCreateOptionsMenu having set mRefreshMenuItemHelper, since it is used here
        // without a null check.
        if (true == mRefreshMenuItemHelper.isRefreshSelected(item)) {
            // Refresh
            getPresenter().onRefresh();
            return true;
        } else if (R.id.action_search == item.getItemId()) {
            // Search
            navigateToSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Menu getMenu() {
        return mMenuFromArgs;
    }

    protected Route getPendingRoute() {
        return this.pendingRoute;
    }

    protected boolean hasRoutePending() {
        return getPendingRoute() != null;
    }

    protected void openPendingRoute() {
        // Asks the route for the part after this menu's segment; a missing part, or a part of
        // another type, cannot be served by this list, so the route is dropped.
        final Route.Part part = pendingRoute.getNextPart("menu", mMenuFromArgs.getObjectId());
        if (part == null || !part.isType(getRouteType())) {
            this.pendingRoute = null;
            return;
        }

        // Get the item
        ExtrasAdapter<E, ExtrasRow<E>> adapter = getAdapter();
        E item = null;
        // Linear search of the adapter rows for the item whose object id equals the route part's
        // id.
        for (int i = 0; i < adapter.getCount(); i++) {
            E e = adapter.getRowContent(i);
            if (e.getObjectId().equals(part.getId())) {
                item = e;
                break;
            }
        }

        if (item != null) {
            // We have the item.
            openItem(item);
            this.pendingRoute = null;
        } else {
            // We do not have the item.
            final boolean needsRefresh = getAdapter().getCount() > 0 && part.getId() > getAdapter().getItem(0).getContent().getObjectId();
            // After the refresh the route stays pending, so the next setContent calls this method
            // again; by then the count is 1, so a still-missing item goes to the search result
            // instead of refreshing again.
            if (needsRefresh && routeRefreshCount < 1) {
                // New items are on the server.
                getPresenter().onRefresh();
                routeRefreshCount++;
            } else {
                // We do not have the item
                Intent intent = IntentBuilder.get().openSearchResult(getMenu().getType(), part.getId(), getMenu().getObjectId(), pendingRoute);
                startFragment(intent);
                this.pendingRoute = null;
            }
        }
    }

    /**
     * @return The route type of the listed items
     */
    protected abstract String getRouteType();

    protected abstract String getTitleField();

    @Override
    public String getTitle() {
        // Uses the presenter's menu once a presenter exists, and otherwise falls back to the menu
        // from the arguments.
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
    public void showLoading(boolean pullToRefresh) {
        // Pull-to-refresh shows only the progress in the refresh menu item, while a first load
        // shows the full loading view.
        if (pullToRefresh) {
            showRefresh(true);
        } else {
            showLoadingView(true);
        }
    }

    public void showRefresh(boolean visible) {
        if (mRefreshMenuItemHelper != null) {
            mRefreshMenuItemHelper.showProgress(getActivity(), visible);
        }
    }

    @Override
    public void onError(IncrowdException ex) {
        // On failure, the empty text becomes the load error message and the refresh progress is
        // stopped.
        setEmptyText(getString(R.string.error_load_failed));
        showList(false);
        showRefresh(false);
    }

    protected abstract void openItem(E item);

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        E item = getAdapter().getRowContent(position);
        openItem(item);
    }

    @Override
    public void setContent(List<E> items) {
        final ExtrasAdapter<E, ExtrasRow<E>> adapter = getAdapter();
        // Change notifications are off during clear and addAll, so the list is redrawn once by the
        // notifyDataSetChanged call below.
        adapter.setNotifyOnChange(false);
        adapter.clear();

        final String titleKey = getTitleField();
        final String groupByKey = getMenu().getGroupBy();
        final List<E> list = sortList(items, groupByKey, titleKey);
        final List<ExtrasRow<E>> rows = createRows(list, groupByKey, titleKey);

        adapter.addAll(rows);
        adapter.notifyDataSetChanged();

        // Routing runs after the rows are added because openPendingRoute searches the adapter for
        // the target item.
        if (hasRoutePending()) {
            openPendingRoute();
        }
    }

    protected abstract void navigateToSearch();

    protected List<E> sortList(List<E> items, final String groupByKey, final String titleKey) {
        // Sorts a copy, so the caller's list keeps its order.
        final List<E> list = new ArrayList<>(items);
        Collections.sort(list, new Comparator<E>() {

            boolean sectionsEnabled = !TextUtils.isEmpty(groupByKey);

            @Override
            public int compare(E lhs, E rhs) {
                int result = 0;
                // The group-by value is the primary key and only ties fall through to the title;
                // items with a null group value sort after all others.
                if (sectionsEnabled) {
                    result = NULL_SAFE_COMPARATOR.compare(lhs.valueForKey(groupByKey), rhs.valueForKey(groupByKey));
                }

                if (result == 0) {
                    result = NULL_SAFE_COMPARATOR.compare(lhs.valueForKey(titleKey), rhs.valueForKey(titleKey));
                }

                return result;
            }
        });
        return list;
    }

    /**
     * Create the rows that are displayed in the list
     * <p>
     * This method is overridable and can be used for augmenting the list of items
     * to include additional metadata such as headers or whatever you can imagine.
     *
     * @param items      The data in their sorted order
     * @param groupByKey The key the items are grouped by
     * @return The rows that are used by the adapter.
     */
    public List<ExtrasRow<E>> createRows(List<E> items, String groupByKey, String titleKey) {
        final List<ExtrasRow<E>> result;
        // With an empty group-by key, every row gets an empty header and no row starts a section.
        final boolean sectionsEnabled = !TextUtils.isEmpty(groupByKey);
        final String noSectionTitle = getString(R.string.extras_section_header_remaining);
        String lastHeader = "";

        result = new ArrayList<>(items.size());
        for (E item : items) {
            String header = "";
            boolean isFirstHeader = false;
            if (sectionsEnabled) {
                // Sections are enabled. Use the section title.
                header = item.valueForKey(groupByKey);

                // Rows without a group value get the shared "remaining" title; because null group
                // values sort last, these rows form one trailing section.
                if (TextUtils.isEmpty(header)) {
                    // If no header is available, use a default header.
                    // Display them at the end of the list.
                    header = noSectionTitle;
                }

                // Check if this is the first item displayed.
                isFirstHeader = !TextUtils.equals(header, lastHeader);
            }

            final String title = item.valueForKey(titleKey);
            result.add(new ExtrasRow<>(item, header, title, isFirstHeader));
            lastHeader = header;
        }

        return result;
    }

}
