/*
 * Downloads a response body into a file. The path and destination come from intent extras unless a
 * subclass overrides them. A status below 400 streams the body into getFile, broadcasts a progress
 * of 1, and returns an Ok intent for ApiJob2 to broadcast. A status of 400 or above parses the
 * JSON error body and throws, and ApiJob2 turns that into an Error broadcast.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StreamUtils;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFileJob extends ApiJob2 {

	public static final String EXTRA_URL_PATH = "EXTRA_URL_PATH";
	public static final String JOB_CALLBACK = "api.DownloadFileJob.JOB_CALLBACK";
	public static final String EXTRA_FILE_DESTINATION = "EXTRA_FILE_DESTINATION";
	public static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
	
	public DownloadFileJob(ServiceJob.ServiceJobManager service, int startId,Intent intent) {
		super(service, startId, intent);
	}

	@Override
	protected String getPath() {
		return getJobIntent().getStringExtra(EXTRA_URL_PATH);
	}

	@Override
	protected Intent handleResponse(HttpRequest request) {
		int responseCode = request.responseCode();
		
		FileOutputStream fos = null;
		Intent result = null;
		
		if (400 > responseCode) {
			try {
				// Opening the stream creates or overwrites the destination file.
				fos = new FileOutputStream(getFile());
				StreamUtils.copy(request.responseStream(), fos);

				// The only progress update is 1, sent after the whole body is copied and before
				// the Ok result.
				updateProgress(1);

				result = APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
			} catch (IOException e) {
				// Write or read failures are reported as a download error, which ApiJob2
				// broadcasts as Error.
				throw new IncrowdException(ErrorCodes.APP_DOWNLOAD_ERROR, e);
			}

			finally {
				// Runs on both paths; fos is still null if opening the file failed.
				IOUtils.closeSilently(fos);
			}
		} else {
			// Always throws, so the null result is never returned from this branch.
			handleDownloadError(request);
		}

		return result;
	}
	
	protected File getFile() {
		return new File(getJobIntent().getStringExtra(EXTRA_FILE_DESTINATION));
	}
	
	/**
	 * Broadcast at once, separately from the final result intent, using the same starting intent.
	 */
	protected void updateProgress(float progress) {
		Intent progressIntent = APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.ProgressUpdate);
		progressIntent.putExtra(EXTRA_PROGRESS, progress);
		LocalBroadcastManager.getInstance(getService()).sendBroadcast(progressIntent);
	}
	
	/**
	 * Every path ends in an IncrowdException; a parsed server error is not caught by the handlers
	 * below because they only catch I/O exceptions.
	 */
	protected void handleDownloadError(HttpRequest request) {
		 JsonParser inputStream = null;
		 
		 try {
			 ObjectMapper mapper = JsonParseUtils.getSharedObjectMapper();
			 inputStream = mapper.getFactory().createParser(request.responseStream());
			 BaseResponse response = mapper.readValue(inputStream, new TypeReference<BaseResponse>() {});
			 
			 // An error body without an error object still fails, reported as a connection issue.
			 if (null == response || null == response.error) {
				 throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, "No error");
			 }
           
			 // Passes the server's own code and message to the receiver.
			 throw new IncrowdException(response.error.code, response.error.message);
		 } catch (JsonParseException e) {
			 throw new IncrowdException(ErrorCodes.APP_JSON_PARSE_ERROR, e);
		 } catch (JsonMappingException e) {
			 throw new IncrowdException(ErrorCodes.APP_JSON_PARSE_ERROR, e);
		 } catch (IOException e) {
			 throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, e);
		 } finally {
			 IOUtils.closeSilently(inputStream);
		 }
	}
}
