/*
 * Uploads a new post to a menu's media stream as a multipart POST with an optional text message
 * and an optional image read from a content URI. createRequest supplies the multipart request and
 * handleOutput fills its parts from the job intent extras. Once the server's single-item response
 * is parsed, handleResponse gives the posted item to the post processor and returns an Ok result
 * intent. handleOutput only works if the request it gets is the MultiPartRequest made by
 * createRequest.
 */
package com.fendevo.android.core.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.http.HttpRequestException;
import com.welvodex.android.cdac.http.MultiPartRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.MultiPartTrustRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.processor.MediaItemPostProcessor;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class MediaStreamPostJob extends JsonApiJob2<MediaStreamResponses.MediaItemSingleResponse> {

    public static final String JOB_CALLBACK = "api.MediaStreamPostJob.JOB_CALLBACK";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    /**
     * Part names for the multipart body: the image is sent under "media" and the text under
     * "message".
     */
    private static final String KEY_MEDIA = "media";
    private static final String KEY_MESSAGE = "message";

    public MediaStreamPostJob(APIService service, int remoteId, Intent intent) {
        super(service, remoteId, intent);
    }


    /**
     * The method argument is not passed on, so the request built here depends only on the url.
     */
    @Override
    protected HttpRequest createRequest(String url, HttpRequest.HttpMethod method) throws HttpRequestException {
        // The upload needs a multipart request
        return new MultiPartTrustRequest(url);
    }


    @Override
    protected String getPath() {
        return "menu/"
                + getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)
                + "/mediastream";
    }



    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    @Override
    protected TypeReference<MediaStreamResponses.MediaItemSingleResponse> getTypeReference() {
        return new TypeReference<MediaStreamResponses.MediaItemSingleResponse>() {};
    }


    @Override
    protected void handleOutput(HttpRequest request) {
        // Guards the cast below, so a request of another type fails with an IncrowdException
        // rather than a ClassCastException.
        if (false == request instanceof MultiPartRequest) {
            throw new IncrowdException(ErrorCodes.APP_UNDEFINED_API_JOB_ERROR, "No MultiPartRequest supplied!");
        }

        MultiPartRequest multiPartRequest = (MultiPartRequest) request;

        Intent jobIntent = getJobIntent();

        String message = jobIntent.getStringExtra(EXTRA_MESSAGE);
        Uri image = jobIntent.getParcelableExtra(EXTRA_IMAGE_URI);

        // A null or empty message leaves the message part out, so an image-only post sends just
        // the media part.
        if (false == TextUtils.isEmpty(message)) {
            multiPartRequest.multiPart(KEY_MESSAGE, message);
        }

        // Without an image URI only the message part is sent; if both extras are missing the
        // request gets no parts at all.
        if (null != image) {
            try {
                Context context = getService();
                ContentResolver cr = context.getContentResolver();
                // The MIME type is whatever the content provider reports for this URI and is
                // logged and sent as given.
                String mimeType = cr.getType(image);

                // Fallback file name, kept when the query returns no cursor or no rows.
                String filename = "image";
                Cursor cursor = null;
                try {
                    // A null projection asks for all columns, and the display name column is then
                    // found by name.
                    cursor = cr.query(image, null, null, null, null, null);
                    // Use the display name when the provider returns one, otherwise keep "image"
                    if (null != cursor && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        filename = cursor.getString(nameIndex);
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading the name throws.
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                // The stream is opened after the cursor is closed and is handed to the multipart
                // request as the media part's content.
                InputStream stream = cr.openInputStream(image);
                DLog.i(TAG, getClass().getSimpleName() + ".handleOutput() uploading image:" + filename + " type:" + mimeType);
                multiPartRequest.multiPart(KEY_MEDIA, stream, mimeType, filename);
            } catch (FileNotFoundException e) {
                // A URI that cannot be opened is only logged, so the post still goes out with just
                // its message part, if there is one.
                DLog.e(TAG, getClass().getSimpleName() + ".handleOutput()", e);
            }

        }

    }



    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.MediaItemSingleResponse response) {

        // The single item from the response is passed to the post processor as the item that was
        // just posted.
        DataProcessorHolder.getInstance().get(MediaItemPostProcessor.class)
                .processMediaItemPosted(response.getMediaItem());

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }


}
