package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.UserResponses;

public interface UserInfoGetProcessor extends DataProcessor {

    void processUser(UserResponses.JsonUser user, boolean isProfileInfoSpecified);
}
