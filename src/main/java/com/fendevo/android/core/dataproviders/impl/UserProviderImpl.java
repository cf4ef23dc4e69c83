package com.fendevo.android.core.dataproviders.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.ErrorCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.UserApi;

import java.util.HashMap;

/**
 * Provider for the current API user: holds it in memory and fires the user info and profile jobs;
 * UserProcessor updates the user and notifies the listeners.
 */
public class UserProviderImpl extends BaseProvider implements UserProvider {

    /**
     * Set by SessionProcessorImpl on login, before the providers start; stop keeps it.
     */
    private UserApi mCurrentUser = null;

    /**
     * Only errors from the user jobs are forwarded; successes reach listeners through UserProcessor.
     */
    CallbackReceiver mUserJobCallback = new ErrorCallbackReceiver() {
        @Override
        public void onError(Intent intent, IncrowdException error) {
            onUpdateError(UserProviderImpl.this, error);
        }
    };

    @Override
    public void start(Context c) {
        super.start(c);

        IntentFilter userJobFilter = new IntentFilter();
        userJobFilter.addAction("api.UserInfoGetJob.JOB_CALLBACK");
        userJobFilter.addAction("api.UserUpdateProfilePutJob.JOB_CALLBACK");
        userJobFilter.addAction("api.UserChangeProfilePictureJob.JOB_CALLBACK");
        userJobFilter.addAction("api.UserDeleteProfilePictureJob.JOB_CALLBACK");
        mUserJobCallback.register(c, userJobFilter);
    }

    @Override
    public void stop() {
        mUserJobCallback.unregister(getContext());

        super.stop();
    }

    @Override
    public UserApi getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public void setCurrentUser(UserApi user) {
        mCurrentUser = user;
    }

    @Override
    public void loadCurrentUser() {
        if (isStarted()) {
            APIServiceHelper.userUpdateInfo(getContext());
        }
    }

    @Override
    public void updateProfileInfoForCurrentUser(HashMap<String, String> data) {
        if (isStarted()) {
            APIServiceHelper.userChangeProfileInformation(getContext(), data);
        }
    }

    @Override
    public void updateAvatarForCurrentUser(Uri uri) {
        if (isStarted()) {
            APIServiceHelper.userChangeProfilePicture(getContext(), uri);
        }
    }

    @Override
    public void deleteAvatarForCurrentUser() {
        if (isStarted()) {
            APIServiceHelper.userDeleteProfilePicture(getContext());
        }
    }
}
