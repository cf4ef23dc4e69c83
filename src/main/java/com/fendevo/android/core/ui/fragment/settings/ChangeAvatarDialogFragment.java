/*
 * Bottom sheet with three actions for the profile picture. Camera and gallery clicks go to an
 * ExternImageHelper, and the fragment forwards its activity and permission results to that helper,
 * which turns an activity result into an image Uri. A chosen Uri, or null for removal, reaches the
 * listener attached by newDialog. The sheet dismisses itself after any activity result and after a
 * removal, so it closes once the picker returns.
 */
package com.fendevo.android.core.ui.fragment.settings;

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

/**
 * Bottom sheet to take a new avatar with the camera, pick one from the gallery, or remove it. The
 * listener hears only a choice: closing the sheet or a failed pick tells it nothing.
 */
public class ChangeAvatarDialogFragment extends BottomSheetDialogFragment {

    /**
     * Held only in memory and set only through newDialog. A sheet made by the no-argument
     * constructor has none, which is why every use is null-checked.
     */
    private ChangeAvatarDialogListener listener = null;
    private ExternImageHelper externImageHelper;

    /**
     * Builds the sheet with its listener attached. Use this rather than the constructor when the
     * choice has to reach someone.
     */
    public static ChangeAvatarDialogFragment newDialog(ChangeAvatarDialogListener listener) {
        ChangeAvatarDialogFragment dialog = new ChangeAvatarDialogFragment();
        dialog.listener = listener;
        return dialog;
    }

    public interface ChangeAvatarDialogListener {
        /**
         * @param imageUri the new picture, or null when the picture is to be removed
         */
        void onAvatarChosen(@Nullable Uri imageUri);
    }

    /**
     * Public no-argument constructor, which the fragment framework uses to create the sheet again.
     */
    public ChangeAvatarDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it exists before the buttons built in onCreateView can call it.
        // It is cleared again in onDestroy.
        externImageHelper = new ExternImageHelper(this);
    }

    @Override
    public void onDestroy() {
        // The helper is released with the fragment, since nothing calls it after onDestroy.
        externImageHelper = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper maps the request code, result code and data to an image Uri.
        Uri chosenImage = externImageHelper.onActivityResult(requestCode, resultCode, data);
        // null here means cancelled or failed, not "remove"; the helper has told the user of a
        // failure.
        if (chosenImage != null && listener != null) {
            listener.onAvatarChosen(chosenImage);
        }
        // Dismisses after every result, whether chosen, cancelled or failed.
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passed on so the helper gets the outcome of any permission request behind the camera or
        // gallery action.
        externImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle sis) {

        View view = inflater.inflate(R.layout.dialog_change_avatar, container, false);

        // These clicks do not dismiss the sheet. It stays up until onActivityResult reports back.
        view.findViewById(R.id.camera).setOnClickListener(v -> externImageHelper.fromCamera());
        view.findViewById(R.id.gallery).setOnClickListener(v -> externImageHelper.fromGallery());
        // Removal needs no outside activity: the listener hears null at once and the sheet closes.
        view.findViewById(R.id.remove).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarChosen(null);
            }
            dismiss();
        });

        return view;
    }
}
