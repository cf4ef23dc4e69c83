/*
 * Turns an IncrowdException into a dialog that cannot be dismissed by back press or an outside
 * touch, chosen by its error code. handleLoginError asks getErrorDialog for a dialog specific to
 * the code. When the code has no mapping, it falls back to a generic login-failed dialog that
 * appends the code in parentheses, then shows the result under the tag LoginFailedDialog.
 */
package com.welvodex.incrowd.android.framework.app;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

public class ExceptionHandler {

    public void handleLoginError(FragmentActivity activity, IncrowdException error) {
        GenericDialogFragment fragment = getErrorDialog(activity, error);
        // getErrorDialog returns null for any code outside its switch, so this fallback guarantees
        // a dialog is always shown.
        if (null == fragment) {
            fragment = buildErrorDialog(activity.getString(R.string.dialog_login_failed_title),
                    activity.getString(R.string.dialog_unknown_login_error) + " (" + error.getCode() + ")"
            );
        }
        fragment.show(activity.getSupportFragmentManager(), "LoginFailedDialog");
    }

    /**
     * Server-side login codes get the login-failed title with a matching message. The three
     * app-side codes get a null title and only a message. There is no default branch, so any other
     * code returns null.
     */
    public GenericDialogFragment getErrorDialog(Context context, IncrowdException incrowdException) {
        switch (incrowdException.getCode()) {
            case ErrorCodes.API_SYSTEM_MAINTENANCE_UNSCHEDULED:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_maintenance_unscheduled);
            case ErrorCodes.API_UNKNOWN_CLIENT_ERROR:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_unknown_client);
            case ErrorCodes.API_DEVICE_NOT_ACTIVATED:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_verify_device);
            case ErrorCodes.API_USER_NOT_ACTIVATED:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_verify_user);
            case ErrorCodes.API_USER_LOCKED_OUT:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_user_locked_message);
            case ErrorCodes.API_INVALID_CREDENTIALS:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_credentials_invalid);
            case ErrorCodes.API_SYSTEM_MAINTENANCE_SCHEDULED:
                return buildErrorDialog(context, R.string.dialog_login_failed_title, R.string.dialog_maintenance_scheduled);
            case ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE:
                // A null title is passed to the String overload, so these dialogs carry no title
                // text.
                return buildErrorDialog(null, context.getString(R.string.dialog_connection_issue_undefined));
            case ErrorCodes.APP_AUTH_CHECK_TIME:
                return buildErrorDialog(null, context.getString(R.string.dialog_session_expired));
            case ErrorCodes.APP_AUTH_PWD_CHANGED:
                return buildErrorDialog(null, context.getString(R.string.dialog_credentials_changed));
        }

        return null;
    }

    /**
     * Both string resources are resolved through the given context before delegating, so the
     * context must not be null.
     */
    public GenericDialogFragment buildErrorDialog(Context context, @StringRes int title, @StringRes int message) {
        return buildErrorDialog(context.getString(title), context.getString(message));
    }

    public GenericDialogFragment buildErrorDialog(String title, String message) {
        GenericDialogFragment fragment = GenericDialogFragment.newDialog(title, message);
        // Every dialog built here, including the handleLoginError fallback, is non-cancelable.
        fragment.setCancelable(false);
        return fragment;
    }
}
