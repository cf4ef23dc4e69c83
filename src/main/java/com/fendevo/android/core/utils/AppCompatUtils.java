/*
 * Static helpers that show or hide an activity's support action bar. They do nothing when the
 * activity is not an AppCompatActivity or has no action bar.
 */
package com.fendevo.android.core.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AppCompatUtils {

    private AppCompatUtils() {

    }

    /**
     * Returns null for any other Activity type, and whenever getSupportActionBar returns null, so
     * callers must null-check.
     */
    public static ActionBar getActionBarV7(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    public static void showActionBar(@NonNull Activity activity) {
        ActionBar actionBar = getActionBarV7(activity);
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public static void hideActionBar(@NonNull Activity activity) {
        ActionBar actionBar = getActionBarV7(activity);
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
