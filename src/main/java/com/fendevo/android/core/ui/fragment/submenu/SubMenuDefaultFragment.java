/*
 * Shows a submenu as a ListView whose list style and cell layout both depend on the string from
 * getLayoutExtra. onViewCreated finds the list and registers this fragment as its click listener
 * before calling the base class. That order matters because the base class builds the adapter
 * through createAdapter and passes it to setAdapter, which needs mListView. The layout "bar" uses
 * tinted cells whose colours cycle by position. All other values use a generic holder that fills
 * the title, plus a subtitle and thumbnail when the cell has them.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendevo.android.core.R;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubMenuDefaultFragment extends SubMenuFragment<MenuAdapter.MenuContent> {

	/**
	 * Assigned in onViewCreated and used by setAdapter and getListView, so it stays null until the
	 * view exists.
	 */
	private ListView mListView;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_submenu_list, container, false);
	}


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mListView = (ListView) view.findViewById(R.id.list);
        // Fails fast with a clear message, because otherwise the base class's call to setAdapter
        // would hit a null list.
        if ( mListView  == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is " +
                    "'R.id.list'");
        }

        // Clicks go to SubMenuFragment.onItemClick, which turns the position into a Menu and opens
        // it.
        mListView.setOnItemClickListener(this);

        // Must come after mListView is assigned, because the base implementation calls setAdapter,
        // which uses the list.
        super.onViewCreated(view, savedInstanceState);

        int submenuTheme = R.style.List_Submenu;

        // Matching ignores case, and a null or unknown value keeps List_Submenu, since
        // equalsIgnoreCase(null) returns false.
        String l = getLayoutExtra();
        if ("bar".equalsIgnoreCase(l))
            submenuTheme = R.style.List_Submenu_Bar;
        else if ("list_thumb".equalsIgnoreCase(l))
            submenuTheme = R.style.List_Submenu_Thumbnail;
        else if ("list_subt".equalsIgnoreCase(l))
            submenuTheme = R.style.List_Submenu_Subtitle;
        else if ("list_thumb_subt".equalsIgnoreCase(l))
            submenuTheme = R.style.List_Submenu_ThumbnailSubtitle;

        // Runs after the base call, so the adapter is already attached when the chosen style is
        // applied through Stylar.
        Stylar.get().style(getListView(), submenuTheme);

    }

    @Override
	public MenuAdapter<MenuAdapter.MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>> createAdapter() {

        // Uses the same value-to-layout mapping as the style chain in onViewCreated, so a new
        // layout value has to be added to both chains. Unknown values fall back to cell_submenu.
        int layout_id = R.layout.cell_submenu;

        //Based on our Layout, show the appropriate listview
        String l = getLayoutExtra();
        if ("bar".equalsIgnoreCase(l))
            layout_id = R.layout.cell_submenu_bar;
        else if ("list_thumb".equalsIgnoreCase(l))
            layout_id = R.layout.cell_submenu_thumbnail;
        else if ("list_subt".equalsIgnoreCase(l))
            layout_id = R.layout.cell_submenu_subtitle;
        else if ("list_thumb_subt".equalsIgnoreCase(l))
            layout_id = R.layout.cell_submenu_thumbnail_subtitle;

        // Only "bar" (in any case, for example "BAR") gets the tinted holder. Every other value
        // gets GenericMenuItemViewHolder with the layout chosen above.
        if ("bar".equalsIgnoreCase(l)) {
            return new MenuAdapter<MenuAdapter.MenuContent, MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>>(
                    getActivity(), layout_id, getMenu(), TintedBackgroundMenuItemViewHolder.class, new ArrayList<MenuAdapter.MenuContent>());
        }

        //Else, return a standard adapter
        return new MenuAdapter<MenuAdapter.MenuContent, MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>>(
                getActivity(), layout_id, getMenu(), GenericMenuItemViewHolder.class, new ArrayList<MenuAdapter.MenuContent>());
    }

    @Override
    public void setAdapter(MenuAdapter<MenuAdapter.MenuContent, ? extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>> adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    protected List<MenuAdapter.MenuContent> convertToContentRows(List<Menu> content) {
        // A null list produces an empty list, so setContent(null) just empties the adapter.
        ArrayList<MenuAdapter.MenuContent> out = new ArrayList<>();
        if (content != null) {
            int size = content.size();
            for (int i = 0; i < size; i++)
                out.add(new MenuAdapter.MenuContent(content.get(i)));
        }

        return out;
    }

    /**
     * Returns null if called before onViewCreated.
     */
    public ListView getListView() {
        return mListView;
    }



    //region UI Component Holders

    protected static class TintedBackgroundMenuItemViewHolder extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>{

        private TextView mTitle;
        private ImageView mBackgroundImage;
        /**
         * Loaded from resources once per holder and indexed by row position in populateFrom.
         */
        private int[] mTextColors;
        private int[] mBGColors;

        public TintedBackgroundMenuItemViewHolder(View v) {
            super(v);

            mTitle = v.findViewById(R.id.title);
            mBackgroundImage = v.findViewById(R.id.background);

            mTextColors = v.getResources().getIntArray(R.array.ColorArray_Submenu_Bar_Cell_Title);
            mBGColors = v.getResources().getIntArray(R.array.ColorArray_Submenu_Bar_Cell_Background);
        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent row, Menu menu, int indexInSet, boolean isLastItemInSet) {

           mTitle.setText(row.getContent().getTitle());

           // The length check avoids an ArithmeticException from modulo by zero. The modulo cycles
           // colours: with 3 colours, row 4 uses colour 1 (4 % 3 = 1).
           if (mTextColors.length > 0)
                mTitle.setTextColor(mTextColors[indexInSet % mTextColors.length]);

           // SRC_ATOP paints the colour only over the image's non-transparent pixels, so the
           // background keeps its shape. The cycling matches the text colours.
           if (mBGColors.length > 0)
                mBackgroundImage.setColorFilter(mBGColors[indexInSet % mBGColors.length], PorterDuff.Mode.SRC_ATOP);

        }
    }

    protected static class GenericMenuItemViewHolder extends MenuAdapter.MenuViewHolder<MenuAdapter.MenuContent>{

        private TextView mTitle;
        private TextView mSubtitle;
        private ImageView mThumbnailImage;

        /**
         * Static, so every generic holder shares one options object. The same placeholder shows
         * while loading, on failure and for an empty URI, and images are cached in memory and on
         * disk.
         */
        private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.sidebar_placeholder)
                .showImageOnLoading(R.drawable.sidebar_placeholder)
                .showImageForEmptyUri(R.drawable.sidebar_placeholder)
                .build();

        public GenericMenuItemViewHolder(View v) {
            super(v);

            mTitle = v.findViewById(R.id.title);
            mSubtitle = v.findViewById(R.id.subtitle);
            mThumbnailImage = v.findViewById(R.id.thumbnail);

        }

        @Override
        public void populateFrom(Context c, MenuAdapter.MenuContent row, Menu menu, int indexInSet, boolean isLastItemInSet) {
            mTitle.setText(row.getContent().getTitle());

            // Subtitle and thumbnail views are null when the inflated cell has no view with that
            // id, so each one is filled only when it is present.
            if (mSubtitle != null)
                mSubtitle.setText(row.getContent().getDescription());

            if (mThumbnailImage != null) {
                MenuGraphic g = row.getContent().getGraphic("thumbnail");
                // If the item has no "thumbnail" graphic, an empty URI is passed, and the options
                // show the placeholder for it.
                ImageLoader.getInstance().displayImage(g != null ? g.getUri() : "", mThumbnailImage, options);
            }

        }
    }

}
