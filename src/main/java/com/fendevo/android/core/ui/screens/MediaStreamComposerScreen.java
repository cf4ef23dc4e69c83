/*
 * Composer screen contract covering busy state, image preview, send enabling, a no-body dialog and
 * dismissal.
 */
package com.fendevo.android.core.ui.screens;

import android.net.Uri;

public interface MediaStreamComposerScreen extends Screen {
    void showBusy(boolean isBusy);
    void showNoBodyDialog();
    void updateImagePreview(Uri imageUri);
    void dismissScreen();

    void enableSend(boolean enable);
}
