/*
 * Callback for the outcome of an authentication: the user on success, or a non-null exception on
 * failure.
 */
package com.fendevo.android.core.auth;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;

public interface AuthListener {
    void onAuthSuccess(User user);
    void onError(@NonNull final IncrowdException exception);
}
