/*
 * Shows one location's details and picks its presenter from the "incrowd.defines.LAYOUT" argument.
 * For "_search_detail" the presenter is built from menu and item ids, so the location is obtained
 * through LocationProvider, while any other value wraps the Location object passed in the
 * arguments. The title comes from that passed location, or is empty when none was given.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.os.Bundle;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;
import com.fendevo.android.core.presenters.ExtrasDetailPresenter;
import com.fendevo.android.core.presenters.impl.ExtrasDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ExtrasSearchDetailPresenter;

public class LocationDetailsFragment extends ExtrasDetailFragment<Location, LocationDefinition> {
    private Location mLocationFromArgs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May stay null, for example when the screen is opened with only ids; getTitle and
        // createPresenter both read this field.
        mLocationFromArgs = (Location) getArguments().getSerializable("incrowd.defines.EXTRA_LOCATION");
    }

    @Override
    public String getTitle() {
        if (mLocationFromArgs != null) {
            return mLocationFromArgs.getDisplayName();
        } else {
            return "";
        }
    }

    @Override
    public ExtrasDetailPresenter<Location, LocationDefinition> createPresenter() {
        final String layout = getArguments().getString("incrowd.defines.LAYOUT", "");

        // The comparison ignores case, and the empty default picks the plain detail presenter.
        if (layout.equalsIgnoreCase("_search_detail")) {
            // Bundle.getInt returns 0 for a missing key, so absent ids reach the presenter as 0.
            return new LocationSearchDetailPresenter(getArguments().getInt("incrowd.defines.EXTRA_MENU_ID"), getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID"));
        } else {
            return new LocationDetailPresenter(mLocationFromArgs);
        }
    }

    protected static class LocationDetailPresenter extends ExtrasDetailPresenterImpl<Location, LocationDefinition> {

        public LocationDetailPresenter(Location extras) {
            // Both presenters take the shared LocationProvider from DataProviderHolder rather than
            // creating their own.
            super(DataProviderHolder.getInstance().get(LocationProvider.class), extras);
        }
    }

    protected static class LocationSearchDetailPresenter extends ExtrasSearchDetailPresenter<Location, LocationDefinition> {

        public LocationSearchDetailPresenter(Integer menuId, Integer itemId) {
            super(DataProviderHolder.getInstance().get(LocationProvider.class), menuId, itemId);
        }

    }
}
