/*
 * Contract for a profile-editing screen. It receives the user and the contact definitions to
 * display, and is told once pending changes have been saved.
 */
package com.fendevo.android.core.ui.screens;

import androidx.annotation.NonNull;

import com.fendevo.android.core.model.ContactDefinition;
import com.fendevo.android.core.model.UserApi;

import java.util.List;

public interface EditProfileScreen extends Screen{

    void onPendingChangesSaved();

    void setUser(@NonNull UserApi user);

    void setContactDefinitions(@NonNull List<ContactDefinition> contacts);

}
