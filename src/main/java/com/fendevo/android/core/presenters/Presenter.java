package com.fendevo.android.core.presenters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendevo.android.core.ui.screens.Screen;

/**
 * Screen lifecycle contract: a screen is attached then detached, and getScreen may be null in
 * between.
 */
public interface Presenter<T extends Screen> {
    /**
     * Attach the screen to this presenter.
     * @param screen The screen you want to attach.
     */
    void attachScreen(@NonNull T screen);

    /**
     * Detach the screen from this presenter.
     */
    void detachScreen();

    /**
     * Check if there is a screen attached
     * @return true if there is a screen, and false otherwise
     */
    boolean isScreenAttached();

    /**
     * Get the current screen
     * @return The current screen. If nothing is attached, this will return null.
     */
    @Nullable
    T getScreen();
}
