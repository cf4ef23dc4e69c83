/*
 * Fetches the current user's record from "user/{id}" and hands the parsed user to
 * UserInfoGetProcessor. It then returns an Ok result intent. The HTTP method comes from
 * JsonApiJob2.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.UserResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor;

import java.util.Locale;

public class UserInfoGetJob extends JsonApiJob2<UserResponses.UserInfoGetResponse> {
  public static final String JOB_CALLBACK = "api.UserInfoGetJob.JOB_CALLBACK";

  public UserInfoGetJob(final ServiceJob.ServiceJobManager serviceJobManager, final int jobId, final Intent jobIntent) {
    super(serviceJobManager, jobId, jobIntent);
  }

  @Override
  protected String getPath() {
    // Unlike the profile jobs, this path carries only the user id and no whitelabel segment. For
    // example, user 42 gives "user/42".
    return String.format(Locale.US, "user/%d", LibraryApp.getCurrent().getCurrentSession().getUserId());
  }

  @Override
  protected TypeReference<UserResponses.UserInfoGetResponse> getTypeReference() {
    return new TypeReference<UserResponses.UserInfoGetResponse>() {
    };
  }

  @Override
  protected Intent handleResponse(UserResponses.UserInfoGetResponse response) {
    // Passes false as the second argument, where UserProfilePutJob passes true after an update.
    DataProcessorHolder.getInstance().get(UserInfoGetProcessor.class).processUser(response.user, false);
    return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
  }
}
