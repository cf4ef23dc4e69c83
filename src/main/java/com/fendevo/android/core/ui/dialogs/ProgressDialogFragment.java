package com.fendevo.android.core.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fendevo.android.core.R;

/**
 * Displays a progress message dialog. Should be called with the static factory method {@link #newInstance(int)}
 * instead of using the empty constructor
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the message string resource id; onCreateDialog
     * reads it back with the same key.
     */
    public static final String MESSAGE = "message";

    /**
     * Creates a new instance of the progress dialog fragment with the messageResourceId message displayed.
     *
     * @param messageResourceId string resource which will be used as message.
     * @return the dialog fragment.
     */
    public static ProgressDialogFragment newInstance(@StringRes final int messageResourceId) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(MESSAGE, messageResourceId);

        progressDialogFragment.setArguments(arguments);
        return progressDialogFragment;
    }
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog owns the view, so there is no
        // container to attach to yet.
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView message = (TextView) content.findViewById(R.id.message);
        // Falls back to the generic loading text when no message argument was stored, for example
        // when the fragment was built with the empty constructor.
        message.setText(getArguments().getInt(MESSAGE, R.string.loading_text));
        return new AlertDialog.Builder(getActivity())
                .setView(content)
                .create();
    }
}
