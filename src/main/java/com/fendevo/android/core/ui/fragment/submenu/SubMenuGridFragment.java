/*
 * Shows a submenu as a grid with one image cell per Menu item, each loaded from the item's "grid"
 * graphic. onViewCreated finds the grid and registers click handling before calling the base
 * class. That order matters because the base class creates the adapter and passes it to
 * setAdapter, which needs mGrid. Rows wrap each Menu one to one, and the layout extra has no
 * effect here.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fendevo.android.core.R;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubMenuGridFragment extends SubMenuFragment<MenuAdapter.MenuContent> {

    /**
     * Null until onViewCreated, and setAdapter relies on it being set first.
     */
    private GridView mGrid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submenu_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {

        mGrid = (GridView) v.findViewById(R.id.grid);
        // Throws if the layout has no grid, because setAdapter would otherwise dereference null.
        if ( mGrid  != null) {
            mGrid.setOnItemClickListener(this);
        } else {
            throw new RuntimeException("Your content must have a GridView whose id attribute is " +
                    "'R.id.grid'");
        }

        // Must come after mGrid is assigned, because the base implementation calls setAdapter.
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public MenuAdapter<MenuAdapter.MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>> createAdapter() {
        // Always uses cell_submenu_grid with SubMenuGridViewHolder, whatever layout extra was
        // passed.
        return new MenuAdapter<MenuAdapter.MenuContent, MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>>
                (getActivity(), R.layout.cell_submenu_grid, getMenu(), SubMenuGridViewHolder.class, new ArrayList<MenuAdapter.MenuContent>());
    }

    @Override
    public void setAdapter(MenuAdapter<MenuAdapter.MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>> adapter) {
        mGrid.setAdapter(adapter);
    }

    @Override
    protected List<MenuAdapter.MenuContent> convertToContentRows(List<Menu> content) {
        // A null list gives an empty list, so setContent(null) just clears the grid.
        ArrayList<MenuAdapter.MenuContent> out = new ArrayList<>();
        if (content != null) {
            int size = content.size();
            for (int i = 0; i < size; i++)
                out.add(new MenuAdapter.MenuContent(content.get(i)));
        }

        return  out;
    }

    protected static class SubMenuGridViewHolder extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent> {
        private ImageView mIcon;

        /**
         * An instance field, so each holder builds its own options. They use grid_placeholder for
         * loading, failure and empty URIs, and cache images in memory and on disk.
         */
        private final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.grid_placeholder)
                .showImageOnLoading(R.drawable.grid_placeholder)
                .showImageForEmptyUri(R.drawable.grid_placeholder)
                .build();

        public SubMenuGridViewHolder(View v) {
            super(v);
            // The thumbnail view is the only view bound, so cells show no title.
            mIcon = (ImageView)v.findViewById(R.id.thumbnail);
        }


        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent row, Menu menu, int indexInSet, boolean isLastItemInSet) {
            MenuGraphic g = row.getContent().getGraphic("grid");
            // An item without a "grid" graphic gets an empty URI, which the options map to the
            // grid placeholder.
            ImageLoader.getInstance().displayImage(g != null ? g.getUri() : "", mIcon, options);


        }

    }
}
