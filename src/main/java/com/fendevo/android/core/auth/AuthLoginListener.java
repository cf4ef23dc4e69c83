/*
 * An auth listener that can also be asked to start a given module, with an optional user, or to
 * cancel the running one.
 */
package com.fendevo.android.core.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AuthLoginListener extends AuthListener {
    void startModule(@NonNull final AuthModule module, @Nullable final User user);
    void cancelModule();
}
