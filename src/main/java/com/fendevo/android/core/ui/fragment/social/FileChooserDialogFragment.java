/*
 * Bottom sheet that lets the user take or pick an image and reports the result to a listener when
 * the sheet closes. The camera and gallery buttons hand off to ExternImageHelper, and the activity
 * and permission results this fragment receives are passed back to that same helper.
 * onActivityResult keeps whatever Uri the helper derives and dismisses the sheet. onDismiss then
 * delivers that Uri to the listener, or null when the sheet was closed without a result.
 */
package com.fendevo.android.core.ui.fragment.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.utils.ExternImageHelper;

public class FileChooserDialogFragment extends BottomSheetDialogFragment {

    /**
     * Set only through newDialog; while it is null, onDismiss reports nothing.
     */
    private FileChooserDialogListener listener = null;
    private ExternImageHelper externImageHelper;
    /**
     * Stays null until an activity result arrives, so swiping the sheet away reports null to the
     * listener.
     */
    private Uri chosenFile = null;

    public static FileChooserDialogFragment newDialog(FileChooserDialogListener listener) {
        FileChooserDialogFragment dialog = new FileChooserDialogFragment();
        dialog.listener = listener;
        return dialog;
    }


    public interface FileChooserDialogListener {
        void onFileChosen(@Nullable Uri imageUri);
    }

    public FileChooserDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One helper per fragment instance; the click handlers, activity results and permission
        // results all go through it.
        externImageHelper = new ExternImageHelper(this);
    }

    @Override
    public void onDestroy() {
        externImageHelper = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The value is stored before dismiss because dismissing leads to onDismiss, which hands
        // chosenFile to the listener.
        chosenFile = externImageHelper.onActivityResult(requestCode, resultCode, data);
        dismiss();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        externImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {

        View view = inflater.inflate(R.layout.dialog_social_filechooser, container);

        view.findViewById(R.id.camera).setOnClickListener(v -> externImageHelper.fromCamera());
        view.findViewById(R.id.gallery).setOnClickListener(v -> externImageHelper.fromGallery());

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onFileChosen(chosenFile);
        }
        super.onDismiss(dialog);
    }
}
