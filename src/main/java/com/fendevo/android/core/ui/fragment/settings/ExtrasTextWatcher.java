/*
 * Records whether one text field differs from the value it started with by keeping an entry for
 * its key in a map it shares with other watchers. On each change the full text is compared with
 * the starting value: a match removes the key and any difference stores the new text.
 */
package com.fendevo.android.core.ui.fragment.settings;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.Map;

/**
 * A simple TextWatcher class that keeps updated a list of changes from an initial value.
 */
class ExtrasTextWatcher implements TextWatcher {

    /**
     * Never changes after construction, so typing back to the original text removes the entry
     * again.
     */
    private String currentValue;
    private Map<String, String> pendingStorage;
    private String key;

    ExtrasTextWatcher(String key, String value, Map<String, String> pendingStorage) {
        this.currentValue = value;
        this.pendingStorage = pendingStorage;
        this.key = key;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = s.toString();
        boolean isEqualToLastValue = TextUtils.equals(currentValue, newText);
        if (isEqualToLastValue) {
            pendingStorage.remove(key);
        } else {
            pendingStorage.put(key, newText);
        }
    }

    @Override public void afterTextChanged(Editable s) {
    }
}
