/*
 * Contract for the current user: a get and set pair, a load call, and updates to profile info and
 * avatar. Two empty args types mark profile info updates and picture updates.
 */
package com.fendevo.android.core.dataproviders;

import android.net.Uri;

import com.fendevo.android.core.model.UserApi;

import java.util.HashMap;

public interface UserProvider extends DataProvider {
    UserApi getCurrentUser();
    void setCurrentUser(UserApi user);

    void loadCurrentUser();
    /**
     * Profile fields are passed in as a map from String to String.
     */
    void updateProfileInfoForCurrentUser(HashMap<String, String> data);
    void updateAvatarForCurrentUser(Uri uri);
    void deleteAvatarForCurrentUser();

    interface UserProfileInfoUpdatedArgs extends UpdateArgs {
		
	}
	interface UserProfilePictureUpdateArgs extends UpdateArgs {
		
	}
}
