/*
 * Base for a row that shows one extras definition and its string value in a lazily inflated view.
 * getView builds the view once, makes this cell its click listener, lets the subclass find its
 * child views, and then fills them through reloadUi. setValue refreshes the UI only once that view
 * exists, so a value can be set before or after inflation.
 */
package com.fendevo.android.core.ui.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendevo.android.core.model.ExtrasDefinition;

public abstract class ExtrasDetailCell implements View.OnClickListener {
    public static final String TAG = "ExtraRow";
    private ExtrasDefinition mRowDefinition;
    private String mValue;
    private View mView = null;

    public ExtrasDetailCell(ExtrasDefinition rowDefinition) {
        mRowDefinition = rowDefinition;
    }

    public ExtrasDefinition getRowDefinition() {
        return mRowDefinition;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
        if (mView != null) {
            reloadUi();
        }
    }

    public final View getView(LayoutInflater inflater, ViewGroup parent) {
        // With a null inflater or parent and no view yet, nothing is created and null is returned.
        if (mView == null && inflater != null && parent != null) {
            initViewInternal(inflater, parent);
        }
        return mView;
    }

    /**
     * The order matters: subclasses look up child views in onViewCreated, and reloadUi depends on
     * them.
     */
    private void initViewInternal(LayoutInflater inflater, ViewGroup parent) {
        mView = createView(inflater, parent);
        mView.setOnClickListener(this);
        onViewCreated(mView);
        reloadUi();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    protected void onViewCreated(View view) {
    }

    protected void onRowClicked(View view) {
    }

    @Override
    public void onClick(View v) {
        onRowClicked(mView);
    }

    public abstract void reloadUi();
}
