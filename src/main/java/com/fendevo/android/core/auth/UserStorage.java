/*
 * Defines how users are created, looked up by name or API user id, listed and persisted.
 */
package com.fendevo.android.core.auth;

import androidx.annotation.Nullable;

import java.util.List;

public interface UserStorage
{
    User createUser(String username);

    @Nullable
    User getUser(String username);

    @Nullable
    User getUser(int apiUserId);

    List<String> getAvailableUsers();

    boolean save(User user);
}
