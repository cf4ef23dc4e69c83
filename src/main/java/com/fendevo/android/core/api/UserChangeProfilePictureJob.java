/*
 * Uploads a new profile picture for the current session's user. The job intent carries the image
 * Uri. handleOutput decodes the image with Universal Image Loader, writes it as a JPEG into the
 * cache directory and attaches it to the POST request as the multipart part "profPic".
 * handleResponse passes the first returned attachment to the profile picture processor and answers
 * with an Ok result intent. handleOutput accepts only a MultiPartRequest, so the request built by
 * createRequest has to be one.
 */
package com.fendevo.android.core.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.http.MultiPartRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.MultiPartTrustRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.UserResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor;
import com.fendevo.android.core.model.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class UserChangeProfilePictureJob extends JsonApiJob2<UserResponses.UserChangeProfilePictureResponse> {
  public static final String JOB_CALLBACK = "api.UserChangeProfilePictureJob.JOB_CALLBACK";

  /**
   * Intent extra key for the image Uri, stored as a Parcelable. handleOutput throws
   * APP_EXTRA_NOT_AVAILABLE when it is missing.
   */
  public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

  public UserChangeProfilePictureJob(final ServiceJob.ServiceJobManager serviceJobManager, final int jobId, final Intent jobIntent) {
    super(serviceJobManager, jobId, jobIntent);
  }

  @Override
  protected String getPath() {

    // Locale.US keeps the ids as ASCII digits on any device locale. For example, whitelabel 3 and
    // user 42 give "whitelabel/3/user/42/profilepicture".
    Session s = LibraryApp.getCurrent().getCurrentSession();
    return String.format(Locale.US, "whitelabel/%d/user/%d/profilepicture",
        s.getWhitelabelId(), s.getUserId());
  }

  @Override
  protected HttpRequest.HttpMethod getHttpMethod() {
    return HttpRequest.HttpMethod.POST;
  }


  @Override
  protected HttpRequest createRequest(String targetURL, HttpRequest.HttpMethod method) throws HttpRequestException {
    // The request has to be multipart, because handleOutput rejects any other request type.
    return new MultiPartTrustRequest(targetURL);
  }

  @Override
  protected TypeReference<UserResponses.UserChangeProfilePictureResponse> getTypeReference() {
    return new TypeReference<UserResponses.UserChangeProfilePictureResponse>() {
    };
  }

  @Override
  protected void handleOutput(HttpRequest request) {
    if (!(request instanceof MultiPartRequest)) {
      throw new IncrowdException(ErrorCodes.APP_UNDEFINED_API_JOB_ERROR, "No MultiPartRequest supplied!");
    }
    // The file name is fixed, so each run overwrites the same cache file. The finally block
    // removes it again.
    File avatar = new File(getService().getCacheDir(), "avatar.jpg");
    Intent targetIntent = getJobIntent();

    Uri imageUri = targetIntent.getParcelableExtra(EXTRA_IMAGE_URI);
    if (imageUri == null) {
      throw new IncrowdException(ErrorCodes.APP_EXTRA_NOT_AVAILABLE, "EXTRA_IMAGE_URI not specified");
    }

    MultiPartRequest validRequest = (MultiPartRequest) request;
    try {
      // EXACTLY makes the decoder scale to the requested size, and considerExifParams applies the
      // EXIF orientation. Without it, a rotated photo would upload sideways.
      DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).considerExifParams(true)
          .build();
      // The image is bounded by a 1024x1024 target. A null result means decoding failed, and the
      // job then aborts with the upload-failed code.
      Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUri.toString(), new ImageSize(1024, 1024), options);
      if (bitmap == null) {
        throw new IncrowdException(ErrorCodes.APP_USER_UPLOAD_PROFILE_PICTURE_FAILED, "Unable to load avatar");
      }
      FileOutputStream fos = new FileOutputStream(avatar);
      // The JPEG is written at full quality. recycle frees the pixel memory, so the bitmap must
      // not be used after this line.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      bitmap.recycle();

      IOUtils.closeSilently(fos);
      // "profPic" is the form field name under which the server receives the file.
      validRequest.multiPart("profPic", avatar);
    } catch (IOException e) {
      throw new IncrowdException(ErrorCodes.APP_USER_UPLOAD_PROFILE_PICTURE_FAILED, "Unable to upload avatar");
    } catch (HttpRequestException e) {
      throw new IncrowdException(ErrorCodes.APP_USER_UPLOAD_PROFILE_PICTURE_FAILED, "Unable to upload avatar");
    } finally {
      // Runs on success and on every thrown error, so the temporary avatar file does not stay in
      // the cache.
      FileUtils.delete(avatar);
    }
  }

  @Override
  protected Intent handleResponse(UserResponses.UserChangeProfilePictureResponse response) {
    UserUpdateProfilePictureProcessor processor = DataProcessorHolder.getInstance().get(UserUpdateProfilePictureProcessor.class);
    // Only the first attachment in the response is taken as the user's new picture.
    FilesJson.ThumbnailJson thumbnailJson = CollectionUtils.first(response.attachments);
    processor.processProfilePicture(thumbnailJson);
    return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
  }
}
