/*
 * Updates the current user's profile with a PUT request. getJsonBody reads a HashMap from the
 * intent extra EXTRA_INFO. It moves the "alias" entry to the top level of the JSON body and nests
 * every other entry under "extras". The user object returned by the server goes to
 * UserInfoGetProcessor, and the job returns an Ok result intent.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.UserResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor;
import com.fendevo.android.core.model.Session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserProfilePutJob extends JsonApiJob2<UserResponses.UserProfilePutResponse> {
  public static final String JOB_CALLBACK = "api.UserUpdateProfilePutJob.JOB_CALLBACK";
  /**
   * Key of a Serializable extra that must be a HashMap of profile fields. Any other type, or a
   * missing value, throws APP_EXTRA_NOT_AVAILABLE.
   */
  public static final String EXTRA_INFO = "EXTRA_INFO";
  private static final String ALIAS = "alias";
  private static final String EXTRAS = "extras";

  public UserProfilePutJob(final ServiceJob.ServiceJobManager serviceJobManager, final int jobId, final Intent jobIntent) {
    super(serviceJobManager, jobId, jobIntent);
  }

  @Override
  protected HttpRequest.HttpMethod getHttpMethod() {
    return HttpRequest.HttpMethod.PUT;
  }

  @Override
  protected String getPath() {
    Session s = LibraryApp.getCurrent().getCurrentSession();
    return String.format(Locale.US, "whitelabel/%d/user/%d", s.getWhitelabelId(), s.getUserId());
  }

  @Override
  protected Map<String, ?> getJsonBody() {
    Map<String, Object> body = new HashMap<String, Object>();

    @SuppressWarnings(value = {"unchecked" })
    Serializable extra = getJobIntent().getSerializableExtra(EXTRA_INFO);
    if (extra == null || !(extra instanceof HashMap)) {
      throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "EXTRA_INFO not set or not right type");
    }
    HashMap<String, Object> thisMap = (HashMap<String, Object>) extra;
    if (thisMap.containsKey(ALIAS)) {
      body.put(ALIAS, thisMap.get(ALIAS));
      // Removing alias from the map keeps it from being sent a second time inside "extras".
      thisMap.remove(ALIAS);
    }
    // "extras" is always present, even when the map is empty after alias is removed.
    body.put(EXTRAS, thisMap);
    return body;
  }

  @Override
  protected TypeReference<UserResponses.UserProfilePutResponse> getTypeReference() {
    return new TypeReference<UserResponses.UserProfilePutResponse>() {
    };
  }

  @Override
  protected Intent handleResponse(UserResponses.UserProfilePutResponse response) {
    DLog.e("UserUpdateProfilePutJob", "User profile updated!" + response);
    // True marks this as the result of a profile update, in contrast to the false that
    // UserInfoGetJob passes.
    DataProcessorHolder.getInstance().get(UserInfoGetProcessor.class).processUser(response.user, true);
    return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
  }

}
