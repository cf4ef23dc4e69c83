/*
 * Presenter contract for composing a media stream post: it holds an image Uri and message text,
 * reports whether it has contents, and sends with an image flag.
 */
package com.fendevo.android.core.presenters;

import android.net.Uri;

import com.fendevo.android.core.ui.screens.MediaStreamComposerScreen;

public interface MediaStreamComposerPresenter extends Presenter<MediaStreamComposerScreen> {
    void send(boolean isImage);

    boolean hasContents();

    void setImageUri(Uri imageUri);

    Uri getImageUri();

    void setMessage(String message);

    String getMessage();
}
