/*
 * Lists locations by filling in the hooks of ExtrasListFragment. It supplies a presenter backed by
 * the menu and location providers, an adapter using the location cell, the route type "location",
 * and "display_name" as the field for sorting and titles. Opening an item starts the detail screen
 * with layout "_detail" and passes the location, the menu and the current pending route, and
 * search opens the menu's search screen.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ExtrasListPresenter;
import com.fendevo.android.core.presenters.impl.ExtrasListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ExtrasAdapter;
import com.fendevo.android.core.ui.adapters.ExtrasAdapter.ExtrasRow;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.ArrayList;

public class LocationListFragment extends ExtrasListFragment<Location> {

    @Override
    public ExtrasListPresenter<Location> createPresenter() {
        return new LocationListPresenter(getMenu());
    }

    @Override
    public ExtrasAdapter<Location, ExtrasRow<Location>> createAdapter() {
        // The adapter starts empty; setContent fills it once the presenter delivers items.
        return new ExtrasAdapter<>(getActivity(), R.layout.cell_location, new ArrayList<>());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the base view is created because the list view and its empty text exist only
        // from then on.
        setEmptyText(getString(R.string.locations_empty));
        Stylar.get().style(getListView(), R.style.List_Location);
    }

    @Override
    protected void openItem(Location item) {
        Intent intent = new Intent();
        // These keys match what LocationDetailsFragment reads: EXTRA_LOCATION supplies its title
        // and presenter data, and the "_detail" layout selects its non-search presenter.
        intent.putExtra("incrowd.defines.TYPE", getMenu().getType());
        intent.putExtra("incrowd.defines.LAYOUT", "_detail");
        intent.putExtra("incrowd.defines.EXTRA_LOCATION", item);
        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        // Forwards the pending route so the detail screen can follow any remaining parts; when
        // this runs from openPendingRoute, the list clears its own copy right after.
        intent.putExtra("incrowd.intent.extra.ROUTE", getPendingRoute());
        startFragment(intent);
    }

    @Override
    protected void navigateToSearch() {
        Intent intent = IntentBuilder.get().openSearchInMenu(getMenu());
        startFragment(intent);
    }

    @Override
    protected String getRouteType() {
        // Must equal the type of the route part that openPendingRoute checks, or every route
        // reaching this list is dropped.
        return "location";
    }

    @Override
    protected String getTitleField() {
        // The same key drives the secondary sort order and the row titles, both read through
        // valueForKey.
        return "display_name";
    }

    private static class LocationListPresenter extends ExtrasListPresenterImpl<Location> {

        public LocationListPresenter(Menu menu) {
            // The menu provider and the location provider come from the shared DataProviderHolder.
            super(DataProviderHolder.getInstance().get(MenuProvider.class), DataProviderHolder.getInstance().get(LocationProvider.class), menu);
        }

    }

}
