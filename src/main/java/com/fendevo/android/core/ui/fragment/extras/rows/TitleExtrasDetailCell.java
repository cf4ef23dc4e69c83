/*
 * Simplest row cell: it inflates a header layout and shows the definition's display name as its
 * title, ignoring the value.
 */
package com.fendevo.android.core.ui.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.model.ExtrasDefinition;

public class TitleExtrasDetailCell extends ExtrasDetailCell {
    private TextView mTitle = null;

    public TitleExtrasDetailCell(ExtrasDefinition rowDefinition) {
        super(rowDefinition);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.cell_extras_detail_header, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        mTitle = (TextView) view.findViewById(R.id.cell_extras_detail_title);
        if (mTitle == null) {
            throw new IllegalArgumentException("missing textview with id 'R.id.cell_extras_detail_title'");
        }
    }

    @Override
    public void reloadUi() {
        // mTitle is set in onViewCreated, and the base class calls reloadUi only after that;
        // calling this directly before the view exists would fail here.
        mTitle.setText(getRowDefinition().getDisplayName());
    }
}
