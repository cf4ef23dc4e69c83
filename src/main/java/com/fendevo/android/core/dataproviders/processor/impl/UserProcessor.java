/*
 * Applies user-info and profile-picture responses to the current user held by UserProvider, then
 * notifies that provider through sendUpdate. Both handlers do nothing unless the processor is
 * started.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.UserResponses;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor;
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor;
import com.fendevo.android.core.model.UserApi;

/**
 * Responsible for handling user info callbacks
 */
public class UserProcessor extends BaseProcessor implements UserInfoGetProcessor, UserUpdateProfilePictureProcessor {

	@Override
	public void processUser(UserResponses.JsonUser jsonUser, boolean isProfileInfoSpecified) {
		// A null response is dropped without any update.
		if (false == isStarted() || null == jsonUser) {
			return;
		}
		
		// Get the current user
		final DataProviderHolder holder = DataProviderHolder.getInstance();
		final UserProvider provider = holder.get(UserProvider.class);
		UserApi currentUser = provider.getCurrentUser();
		
		// Verify user ids match
		if (true == jsonUser.getId().equals(currentUser.getObjectId())) {
			// Responses for any user other than the current one are ignored, so no update is sent
			// for them.
			jsonUser.updateModel(currentUser);
			UpdateArgs args = UpdateArgs.EMPTY;
			if (true == isProfileInfoSpecified) {
				// Listeners can tell a profile-info update from a plain one by this argument type;
				// otherwise UpdateArgs.EMPTY is sent.
				args = new UserProvider.UserProfileInfoUpdatedArgs() {};
			}
			
			// Update
			sendUpdate(new ProcessorUpdate(provider, this, args));
		}
	}

	@Override
	public void processProfilePicture(FilesJson.ThumbnailJson picture) {
		if (false == isStarted()) {
			return;
		}
		
		// Get current user
		final DataProviderHolder holder = DataProviderHolder.getInstance();
		final UserProvider provider = holder.get(UserProvider.class);
		UserApi currentUser = provider.getCurrentUser();
		
		// Update the context
		currentUser.updateProfilePicture(null != picture ? picture.generateUri() : null);
		// The update always carries UserProfilePictureUpdateArgs, whether the picture was set or
		// cleared.
		sendUpdate(new ProcessorUpdate(provider, this, new UserProvider.UserProfilePictureUpdateArgs() {
			
		}));
	}
}
