/*
 * Row cell that adds a value line under the title, fills it with the string value and passes it
 * through IncrowdLinkify.
 */
package com.fendevo.android.core.ui.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.utils.IncrowdLinkify;

public class TextExtrasDetailCell extends TitleExtrasDetailCell {
    /**
     * Package-visible so the boolean and location cells can overwrite the text after this class
     * sets it.
     */
    TextView mValueView = null;

    public TextExtrasDetailCell(ExtrasDefinition rowDefinition) {
        super(rowDefinition);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.cell_extras_detail_text, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        // The title lookup must run first. The text layout has to contain both the title view and
        // the value view, or an IllegalArgumentException is thrown.
        super.onViewCreated(view);
        mValueView = (TextView) view.findViewById(R.id.cell_extras_detail_value);
        if (mValueView == null) {
            throw new IllegalArgumentException("missing textview with id 'R.id.cell_extras_detail_value'");
        }
    }

    @Override
    public void reloadUi() {
        super.reloadUi();
        String value = getValue();
        // A null value shows as empty text.
        if (value == null)
            value = "";
        mValueView.setText(value);
        IncrowdLinkify.linkify(mValueView);
    }
}
