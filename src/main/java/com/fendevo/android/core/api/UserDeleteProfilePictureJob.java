/*
 * Removes the current user's profile picture. It sends DELETE to the same whitelabel/user path
 * that UserChangeProfilePictureJob posts to. On a response, it passes null to the profile picture
 * processor to clear the locally stored picture, then returns an Ok result intent. The response
 * body is read only as a BaseResponse, because no data comes back.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor;
import com.fendevo.android.core.model.Session;

import java.util.Locale;

public class UserDeleteProfilePictureJob extends JsonApiJob2<BaseResponse> {

  public static final String JOB_CALLBACK = "api.UserDeleteProfilePictureJob.JOB_CALLBACK";

  public UserDeleteProfilePictureJob(final ServiceJob.ServiceJobManager serviceJobManager, final int jobId, final Intent jobIntent) {
    super(serviceJobManager, jobId, jobIntent);
  }

  @Override
  protected String getPath() {
    Session s = LibraryApp.getCurrent().getCurrentSession();
    // This must match the upload job's path. For example, whitelabel 3 and user 42 give
    // "whitelabel/3/user/42/profilepicture".
    return String.format(Locale.US, "whitelabel/%d/user/%d/profilepicture", s.getWhitelabelId(), s.getUserId());
  }

  @Override
  protected HttpRequest.HttpMethod getHttpMethod() {
    return HttpRequest.HttpMethod.DELETE;
  }

  @Override
  protected TypeReference<BaseResponse> getTypeReference() {
    return new TypeReference<BaseResponse>() {
    };
  }

  @Override
  protected Intent handleResponse(BaseResponse response) {
    UserUpdateProfilePictureProcessor processor = DataProcessorHolder.getInstance().get(UserUpdateProfilePictureProcessor.class);
    // Null tells the processor that the user no longer has a picture.
    processor.processProfilePicture(null);
    return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
  }
}
