/*
 * Shows the links of one menu, passed in the arguments, as a list, and can follow a deep-link
 * route to open one of them by itself. A LinkListPresenterImpl built with the link provider and
 * that menu loads the data and calls back setContent, showLoading, showContent and onError.
 * setContent rebuilds the LinkAdapter rows and, while a route is pending, runs openPendingRoute.
 * The route is read from the arguments or the saved state and is cleared once it has been opened,
 * sent to search or found not to apply to this level. A refresh item in the options menu reloads
 * through the presenter and shows load progress.
 */
package com.fendevo.android.core.ui.fragment.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.LinkListPresenter;
import com.fendevo.android.core.presenters.impl.LinkListPresenterImpl;
import com.fendevo.android.core.ui.adapters.LinkAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.LinkListScreen;
import com.fendevo.android.core.utils.RefreshMenuItemHelper;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.ArrayList;
import java.util.List;

public class LinkListFragment
        extends ListScreenFragment<LinkListScreen, LinkListPresenter, LinkAdapter<? extends LinkAdapter.LinkViewHolder>>
        implements LinkListScreen {
    /**
     * Menu from the arguments; onCreate throws if it is absent, so later code treats it as
     * non-null.
     */
    private Menu mMenuFromArgs;

    /**
     * Set only between onCreateOptionsMenu and onDestroyOptionsMenu; showRefresh checks for null,
     * so progress calls outside that window do nothing.
     */
    @Nullable
    private RefreshMenuItemHelper mRefreshMenuItemHelper = null;
    /**
     * Deep-link route still to be followed, or null when none was given or it has already been
     * handled.
     */
    private Route pendingRoute;
    /**
     * Counts refreshes started by openPendingRoute; capped at one so a route whose item never
     * arrives ends in search instead of endless reloads.
     */
    private int routeRefreshCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMenuFromArgs = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        if (mMenuFromArgs == null) {
            throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "Missing Defines.EXTRA_MENU");
        }
        // Saved state wins over the arguments: the arguments still hold the original route, so
        // reading them after recreation would replay a route already handled, while the saved
        // value is null in that case.
        if (savedInstanceState != null) {
            pendingRoute = Route.cast(savedInstanceState.getSerializable("incrowd.intent.extra.ROUTE"));
        } else {
            pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));
        }

        // Only on first creation, so a recreated fragment is not counted as a new screen view.
        if (savedInstanceState == null) {
            // track this screen by menu id
            AnalyticsController.getInstance().trackScreen(String.format("menu:%s", mMenuFromArgs.getStringIdentifier()));
        }

        // Required for onCreateOptionsMenu to be called, which is where the refresh helper gets
        // attached.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText(getString(R.string.messages_empty));
        Stylar.get().style(getListView(), R.style.List_Link);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores null once the route has been handled, which onCreate then restores instead of the
        // argument route.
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
        // check if clicked on our refresh item
        if (true == mRefreshMenuItemHelper.isRefreshSelected(item)) {
            // The reload ends in setContent, which retries openPendingRoute if a route is still
            // pending.
            getPresenter().onRefresh();
            return true;
        }
        // another item clicked, or unknown item. handle like normal
        return super.onOptionsItemSelected(item);
    }

    @Override
    public LinkListPresenter createPresenter() {
        // Built with the menu from the arguments; getTitle later prefers the presenter's menu over
        // it.
        return new LinkListPresenterImpl(DataProviderHolder.getInstance().get(LinkProvider.class), getMenu());
    }

    @Override
    public LinkAdapter<? extends LinkAdapter.LinkViewHolder> createAdapter() {
        // Starts empty; rows arrive through setContent. The adapter gets the holder class rather
        // than holder instances.
        return new LinkAdapter<>(getActivity(),
                R.layout.cell_link, getMenu(), LinkViewHolderImp.class, new ArrayList<LinkAdapter.LinkContent>());
    }

    protected Menu getMenu() {
        return mMenuFromArgs;
    }

    @Override
    public String getTitle() {
        // The presenter may not exist yet, so the title falls back to the argument menu.
        if (getPresenter() != null) {
            return getPresenter().getMenu().getDisplayTitle(); // return the displayed menu, if set. else, return the passed-in menu
        }
        return mMenuFromArgs.getDisplayTitle(); // we passed in a menu already so should be correct at startup
    }

    protected Route getPendingRoute() {
        return pendingRoute;
    }

    protected boolean hasRoutePending() {
        return this.getPendingRoute() != null;
    }

    protected void openPendingRoute() {
        // Asks the route for the part that follows this menu's entry, keyed by "menu" and this
        // menu's object id.
        Route.Part routePart = pendingRoute.getNextPart("menu", mMenuFromArgs.getObjectId());

        // if we have a pending route, but not for this level, do nothing!
        if (routePart == null || !routePart.isType(getRouteType())) {
            // Dropping the route here means later reloads do not try it again.
            pendingRoute = null;
            return;
        }

        // try to find a link with the given id
        Link foundLink = null;
        // Linear scan over the adapter rows comparing object ids; the first match wins.
        LinkAdapter adapter = (LinkAdapter) getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Link link = (Link) adapter.getRowContent(i);
            if (link.getObjectId().equals(routePart.getId())) {
                foundLink = link;
                break;
            }
        }

        // Only row 0 is compared. Example with a first row id of 100: a route id of 120 is higher,
        // so the first miss triggers one refresh and routeRefreshCount becomes 1; if the reload
        // still lacks 120, the count blocks a second refresh and search opens. A route id of 90,
        // or an empty list, goes straight to search.
        if (foundLink != null) {
            // open it!
            openItem(foundLink);
            // Cleared only after openItem, which copies the still-set route into the detail
            // intent.
            pendingRoute = null;
        } else {
            // if not found, check if any items are newer (had higher ids)
            // if so, and if we haven't already refreshed, refresh.
            // otherwise, there were _no_ new items returned: Open Search.
            boolean anyItemWasNewer = adapter.getCount() > 0
                    && routePart.getId() > ((LinkAdapter.LinkContent) adapter.getItem(0)).getContent().getObjectId();
            // any item newer, and not yet refreshed
            if (anyItemWasNewer && routeRefreshCount < 1) {
                // try to refresh, and then open
                getPresenter().onRefresh();
                // The route stays pending, so the setContent after this refresh retries it.
                routeRefreshCount++;
            } else {
                // open search
                startFragment(
                        IntentBuilder.get()
                                .openSearchResult(getMenu().getType(), routePart.getId(), getMenu().getObjectId(), pendingRoute)
                );
                pendingRoute = null;
            }
        }
    }

    @Override
    public void showContent() {
        showList(true);
        showRefresh(false);
    }

    @Override
    public void showLoading(boolean fullscreen) {
        // A fullscreen load shows progress on the refresh menu item; any other load shows the
        // list's loading view.
        if (fullscreen) {
            showRefresh(true);
        } else {
            showLoadingView(true);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void showRefresh(boolean show) {
        if (mRefreshMenuItemHelper != null) {
            mRefreshMenuItemHelper.showProgress(getActivity(), show);
        }
    }

    @Override
    public void setContent(List<Link> content) {
        LinkAdapter linkAdapter = (LinkAdapter) getAdapter();
        // Change notifications are held back so clear and addAll do not each redraw; the single
        // notifyDataSetChanged below publishes both.
        linkAdapter.setNotifyOnChange(false);
        linkAdapter.clear();
        linkAdapter.addAll(convertToContentRows(content));
        linkAdapter.notifyDataSetChanged();

        // check if we have a route to open something
        if (hasRoutePending()) {
            // Runs after the rows are in place, because openPendingRoute searches the adapter.
            openPendingRoute();
        }
    }

    protected List<LinkAdapter.LinkContent> convertToContentRows(List<Link> content) {
        List<LinkAdapter.LinkContent> rows = new ArrayList<>();

        // A null list yields no rows, which leaves the adapter empty.
        if (content != null) {
            for (int i = 0, size = content.size(); i < size; i++) {
                Link l = content.get(i);
                rows.add(new LinkAdapter.LinkContent(l));
            }
        }

        return rows;
    }

    @Override
    public void onError(IncrowdException cause) {
        // Replaces the empty message set in onViewCreated with the load-failure message before
        // showList(false).
        setEmptyText(getString(R.string.error_load_failed));
        showList(false);
        showRefresh(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // get row item
        Link content = (Link) ((LinkAdapter) getAdapter()).getRowContent(position);
        // open it
        openItem(content);
    }

    protected void openItem(Link content) {
        // create new intent
        Intent intent = new Intent();
        // The TYPE, LAYOUT "_detail", item and menu extras describe the detail screen that
        // startFragment opens.
        intent.putExtra("incrowd.defines.TYPE", getMenu().getType());
        intent.putExtra("incrowd.defines.LAYOUT", "_detail");
        intent.putExtra("incrowd.defines.EXTRA_ITEM", content);
        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());

        // A pending route is forwarded so the detail screen receives the rest of it; a plain row
        // tap after the route was cleared sends none.
        if (pendingRoute != null) {
            intent.putExtra("incrowd.intent.extra.ROUTE", pendingRoute);
        }

        // open it
        startFragment(intent);
    }

    protected String getRouteType() {
        // Part type that openPendingRoute accepts at this level; subclasses can return another.
        return "item";
    }

    /**
     * Cell holder that only sets the link title; its public View constructor is kept because
     * createAdapter hands LinkAdapter this class, not an instance.
     */
    public static class LinkViewHolderImp extends LinkAdapter.LinkViewHolder {
        private TextView mTitle;

        @SuppressWarnings("unused")
        public LinkViewHolderImp(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.title);
        }

        @Override
        public void populateFrom(Context context, LinkAdapter.LinkContent content, Menu menu, int position) {
            mTitle.setText(content.getContent().getTitle());
        }
    }
}
