/*
 * Turns on a TextInputLayout's counter with a maximum once, at construction. After every edit it
 * compares the text length with that maximum, setting or clearing the layout's error only when the
 * over-limit state changes. The other two TextWatcher callbacks do nothing.
 */
package com.fendevo.android.core.ui.fragment.settings;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.fendevo.android.core.R;

/**
 * Shows the character counter of a TextInputLayout against a maximum, and an error while the text
 * is longer than that maximum.
 */
class CharacterCountWatcher implements TextWatcher {

    private final TextInputLayout inputLayout;
    private final int maxChars;

    CharacterCountWatcher(TextInputLayout inputLayout, int maxChars) {
        this.inputLayout = inputLayout;
        this.maxChars = maxChars;
        // Setting the maximum and enabling the counter here means the watcher only has to handle
        // the error.
        inputLayout.setCounterMaxLength(maxChars);
        inputLayout.setCounterEnabled(true);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        // Example with maxChars 20: the 21st character sets the error once, and deleting back to
        // 20 characters clears it.
        boolean tooLong = s.length() > maxChars;
        // Only a change of state touches the layout, so typing within the limit does not relayout.
        if (tooLong && inputLayout.getError() == null) {
            // The message resource takes the maximum as its format argument.
            inputLayout.setError(inputLayout.getContext().getString(R.string.edit_profile_too_long, maxChars));
        } else if (!tooLong && inputLayout.getError() != null) {
            inputLayout.setError(null);
        }
    }
}
