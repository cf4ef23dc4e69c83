/*
 * Builds a detail screen as a vertical stack of rows inside a scroll view, one row per field
 * definition. The type name of each definition picks a cell class registered in onCreate, and the
 * cell inflates its own view. The payload supplies each cell's value by the definition's key.
 * Loading and showing content fade the scroller's opacity instead of swapping views.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendevo.android.core.R;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.presenters.ExtrasDetailPresenter;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.fragment.extras.rows.BooleanExtrasDetailCell;
import com.fendevo.android.core.ui.fragment.extras.rows.ExtrasDetailCell;
import com.fendevo.android.core.ui.fragment.extras.rows.ExtrasDetailCellResolver;
import com.fendevo.android.core.ui.fragment.extras.rows.LocationExtrasDetailCell;
import com.fendevo.android.core.ui.fragment.extras.rows.TextExtrasDetailCell;
import com.fendevo.android.core.ui.fragment.extras.rows.TitleExtrasDetailCell;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing extras items.
 *
 */
public abstract class ExtrasDetailFragment<E extends Extras, ED extends ExtrasDefinition> extends ScreenFragment<ExtrasDetailScreen<E, ED>, ExtrasDetailPresenter<E, ED>> implements ExtrasDetailScreen<E, ED> {
    protected final static String TAG = "ExtrasDetailFragment";

    /**
     * Holds exactly the views that setContent added. The next call removes those and leaves any
     * other children of the container in place.
     */
    private List<View> mRows = new ArrayList<>();
    private ScrollView mDetailScroller = null;
    private LinearLayout mDetailContainer = null;

    private ExtrasDetailCellResolver mExtrasDetailCellResolver = new ExtrasDetailCellResolver();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Register all the default rows types supported
        registerRowType("type_unknown", TextExtrasDetailCell.class);
        // Several type names share TextExtrasDetailCell. Subclasses can register more names
        // through registerRowType after calling super.onCreate.
        registerRowType("string", TextExtrasDetailCell.class);
        registerRowType("email", TextExtrasDetailCell.class);
        registerRowType("phone", TextExtrasDetailCell.class);
        registerRowType("url", TextExtrasDetailCell.class);
        registerRowType("text", TextExtrasDetailCell.class);
        registerRowType("bool", BooleanExtrasDetailCell.class);
        registerRowType("header", TitleExtrasDetailCell.class);
        registerRowType("lat_long", LocationExtrasDetailCell.class);
     }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extras_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDetailScroller = (ScrollView) view.findViewById(R.id.extras_detail_scrollview);
        // The container is looked up inside the scroller. Both are bound before
        // super.onViewCreated, so they are ready for any calls the presenter makes once it is
        // attached.
        mDetailContainer = (LinearLayout) mDetailScroller.findViewById(R.id.extras_detail_list);
        super.onViewCreated(view, savedInstanceState);
    }

    protected void registerRowType(String name, Class<? extends ExtrasDetailCell> clazz) {
        mExtrasDetailCellResolver.register(name, clazz);
    }

    @Override
    public void setContent(E payload, List<ED> contentList) {
        //Clear any existing views
        for (View element : mRows) {
            mDetailContainer.removeView(element);
        }
        mRows.clear();

        //Generate new views
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        // Rows keep the order of contentList. For example, definitions of type "email" then "bool"
        // produce a text cell followed by a boolean cell. An empty list leaves the container with
        // no generated rows.
        for (ED definition : contentList) {
            ExtrasDetailCell cell = mExtrasDetailCellResolver.resolve(definition);
            // The container is given as the parent for inflation, and the view is added to it
            // separately below.
            View cellView = cell.getView(inflator, mDetailContainer);

            // Each value is looked up in the payload by the definition's key, so the payload must
            // be non-null whenever the list has entries.
            cell.setValue(payload.valueForKey(definition.getKey()));

            mRows.add(cellView);
            mDetailContainer.addView(cellView);
        }
    }

    @Override
    public void showLoading(boolean useTransparentLoader) {
        // The loading state only fades the content out; the flag is not read, so it fades out
        // whenever this is called.
        mDetailScroller.animate().alpha(0f).start();
    }

    @Override
    public void showContent() {
        // Restores full opacity, undoing the fade from showLoading.
        mDetailScroller.animate().alpha(1f).start();
    }

    @Override
    public void setContent(E payload) {

    }
}
