/*
 * Shows or hides the soft keyboard through an InputMethodManager looked up from the view's context
 * on each call.
 */
package com.welvodex.android.cdac.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Focuses the view and shows the soft keyboard for it. A null view is ignored.
     */
    public static void showKeyboard(View view) {
        if (null == view) {
            return;
        }
        // showSoftInput acts on the focused view, so focus is requested before it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the soft keyboard from the view's window. A null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (null == view) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Only the view's window token is passed, so any attached view in the same window
            // closes the keyboard; flag 0 hides it however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
