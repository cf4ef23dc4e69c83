/*
 * Helpers for a DialogFragment whose dialog may be either a platform AlertDialog or an androidx
 * AlertDialog. getAlertButton tries the platform type first, then the androidx type.
 * enableAlertButton toggles the button found that way and does nothing when there is none.
 * isVisible counts a fragment as visible only when it is added, not hidden, and has a dialog that
 * is showing.
 */
package com.welvodex.android.cdac.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class DialogUtils {

    private DialogUtils() {
    }

    public static boolean isVisible(DialogFragment dialogFragment) {
        // The null check on getDialog comes before isShowing, so a fragment with no dialog yields
        // false instead of a NullPointerException.
        return  ((true == dialogFragment.isAdded()) &&
                         (true != dialogFragment.isHidden()) &&
                         (null != dialogFragment.getDialog()) &&
                         (true == dialogFragment.getDialog().isShowing()));
    }

    public static AlertDialog getAlertDialog(DialogFragment dialogFragment) {
        final Dialog dialog = dialogFragment.getDialog();
        final AlertDialog alertDialog;

        // Any other dialog type, including the androidx AlertDialog, which is a separate class,
        // yields null.
        if ((null != dialog) && (dialog instanceof AlertDialog)) {
            alertDialog = (AlertDialog)dialog;
        } else {
            alertDialog = null;
        }

        return alertDialog;
    }

    public static androidx.appcompat.app.AlertDialog getAlertDialogV7(DialogFragment dialogFragment) {
        final Dialog dialog = dialogFragment.getDialog();
        final androidx.appcompat.app.AlertDialog alertDialog;

        if ((null != dialog) && (dialog instanceof androidx.appcompat.app.AlertDialog)) {
            alertDialog = (androidx.appcompat.app.AlertDialog)dialog;
        } else {
            alertDialog = null;
        }

        return alertDialog;
    }

    /**
     * btnType is an AlertDialog button constant such as DialogInterface.BUTTON_POSITIVE. The
     * result is null when the fragment holds neither alert type or the dialog has no such button.
     */
    public static Button getAlertButton(DialogFragment dialogFragment, int btnType) {
        final AlertDialog alertDialog;
        final androidx.appcompat.app.AlertDialog alertDialogV7;
        Button result = null;

        alertDialog = getAlertDialog(dialogFragment);
        if (null != alertDialog) {
            result = alertDialog.getButton(btnType);
        } else {
            alertDialogV7 = getAlertDialogV7(dialogFragment);
            if (null != alertDialogV7) {
                result = alertDialogV7.getButton(btnType);
            }
        }
        return result;
    }

    public static void enableAlertButton(DialogFragment dialogFragment, int btnType, boolean enabled) {
        final Button btn;

        // Buttons of an alert dialog exist only once the dialog has been created, so calling this
        // earlier has no effect.
        btn = getAlertButton(dialogFragment, btnType);
        if (null != btn) {
            btn.setEnabled(enabled);
        }
    }
}
