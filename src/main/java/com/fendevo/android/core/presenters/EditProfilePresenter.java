/*
 * Drives the edit-profile screen: it loads the current user and the contact extras definitions
 * into the screen, saves profile info and avatar changes through the user provider, and reacts to
 * updates from both providers. It listens to both providers only while a screen is attached. Two
 * flags track which save requests still await their update, so the screen hears
 * onPendingChangesSaved only once both have come back. Updates that arrive while nothing is saving
 * simply reload the user or the definitions.
 */
package com.fendevo.android.core.presenters;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.ContactDefinition;
import com.fendevo.android.core.model.UserApi;
import com.fendevo.android.core.presenters.impl.BasePresenter;
import com.fendevo.android.core.ui.screens.EditProfileScreen;

import java.util.HashMap;
import java.util.List;

public class EditProfilePresenter extends BasePresenter<EditProfileScreen> implements Listener {
    private UserProvider    userProvider    =   null;
    private ContactProvider contactProvider =   null;
    /**
     * Set by saveChanges and cleared when the user provider reports a profile info update.
     */
    private boolean         savingChanges   =   false;
    /**
     * Set only when saveChanges changes the avatar, and cleared by a profile picture update from
     * the user provider.
     */
    private boolean         savingAvatar    =   false;

    public EditProfilePresenter(UserProvider userProvider, ContactProvider contactProvider) {
        this.userProvider = userProvider;
        this.contactProvider = contactProvider;
    }

    @Override
    public void attachScreen(@NonNull EditProfileScreen screen) {
        super.attachScreen(screen);
        // onUpdate reads getScreen, so listening starts only once a screen is attached.
        userProvider.addUpdateListener(this);
        contactProvider.addUpdateListener(this);
    }

    @Override
    public void detachScreen() {
        // Listeners are removed before the screen is detached, so no provider update reaches this
        // presenter after it has lost its screen.
        userProvider.removeUpdateListener(this);
        contactProvider.removeUpdateListener(this);
        super.detachScreen();
    }

    public void loadUser() {
        UserApi user = userProvider.getCurrentUser();
        getScreen().setUser(user);
    }

    public void loadContactExtrasDefinitions() {
        contactProvider.getExtrasDefinitions(new Callback<List<ContactDefinition>>() {
            @Override
            public void onSuccess(List<ContactDefinition> definitions) {
                // The callback can return after detachScreen, so the screen is checked before use,
                // and a null list is ignored.
                if(isScreenAttached()) {
                    if(null != definitions) {
                        getScreen().setContactDefinitions(definitions);
                    }
                }
            }

            @Override
            public void onError(IncrowdException ex) {
                handleError(ex);
            }
        });
    }

    public void saveChanges(HashMap<String, String> identifiableContactExtrasMap, String email) {
        // The email argument is compared with the current user's profile picture hash. When they
        // differ, an avatar request is made: an empty value deletes the avatar, and any other
        // value is parsed as a Uri and passed to the update.
        if(!TextUtils.equals(email, userProvider.getCurrentUser().getProfilePictureHash())) {
            savingAvatar = true;
            if(TextUtils.isEmpty(email)) {
                userProvider.deleteAvatarForCurrentUser();
            } else {
                userProvider.updateAvatarForCurrentUser(Uri.parse(email));
            }
        }

        userProvider.updateProfileInfoForCurrentUser(identifiableContactExtrasMap);
        // The flag is raised after the request is sent, and onUpdate must clear both flags before
        // the screen is told that saving has finished.
        savingChanges = true;
    }

    /*    LISTENER    */
    @Override
    public void onUpdate(DataProvider dataProvider, UpdateArgs args) {
        if (dataProvider == userProvider) {
            // While a save is pending, each user provider update clears the flag that matches its
            // args type, and other kinds of update are ignored. When a save also changes the
            // avatar, the screen is told only after both the picture update and the info update
            // have arrived, in either order.
            if (savingChanges || savingAvatar) {
                if(args instanceof UserProvider.UserProfilePictureUpdateArgs) {
                    savingAvatar = false;
                } else if(args instanceof UserProvider.UserProfileInfoUpdatedArgs) {
                    savingChanges = false;
                }

                if(!savingChanges && !savingAvatar) {
                    getScreen().onPendingChangesSaved();
                }
            } else {
                // With no save pending, any user provider update refreshes the user shown on the
                // screen.
                loadUser();
            }

        }

        // Contact provider updates always reload the extras definitions, whether or not a save is
        // pending.
        if (dataProvider == contactProvider) {
            loadContactExtrasDefinitions();
        }
    }

    @Override
    public void onError(DataProvider dataProvider, IncrowdException error) {
        handleError(error);
    }
}
