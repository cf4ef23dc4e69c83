/*
 * Shows an extras row whose value is a boolean string as one of two localized labels instead of
 * the raw text.
 */
package com.fendevo.android.core.ui.fragment.extras.rows;

import com.fendevo.android.core.R;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.utils.BooleanUtils;

public class BooleanExtrasDetailCell extends TextExtrasDetailCell {
    public BooleanExtrasDetailCell(ExtrasDefinition rowDefinition) {
        super(rowDefinition);
    }

    @Override
    public void reloadUi() {
        super.reloadUi();
        // The text cell has already written the raw value by this point, so the label set here
        // replaces it; any value that BooleanUtils does not read as true gets the false label.
        boolean isBooleanTrue = BooleanUtils.fromString(getValue());
        if (isBooleanTrue) {
            mValueView.setText(R.string.extras_row_boolean_true);
        } else {
            mValueView.setText(R.string.extras_row_boolean_false);
        }
    }
}
