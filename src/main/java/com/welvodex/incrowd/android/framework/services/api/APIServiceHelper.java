/*
 * Turns each API request from the app into an Intent that starts APIService. Each public method
 * packs its arguments as extras and adds a callback string, then hands the intent to fireIntent.
 * fireIntent stores the job type's ordinal, sets the target package and starts the service. When a
 * job finishes, createResultIntent reads that same callback string back out of the job intent and
 * uses it as the action of a result Intent. That intent carries the result ordinal and any
 * exception, and session errors reroute it to one shared action. Item, social-count, flag and
 * read-list requests choose their job type from a case-insensitive "event" or "message" type
 * string.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.fendevo.android.core.api.ApiJobResult;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class APIServiceHelper {

	// CONSTANTS:
	private static final String TAG = "APIService";
	/**
	 * Namespace for this helper's own extras; API_JOBTYPE is the key under which fireIntent stores
	 * the job type ordinal, so the service must read the same key.
	 */
	protected final static String API_PREFIX = "com.welvodex.incrowd.android.framework.services.api.";
	protected final static String API_JOBTYPE = API_PREFIX + "JOBTYPE";


	/**
	 * The credentials are gathered in a Bundle and merged into the intent with putExtras; the
	 * callback extra is added afterwards and sits beside them.
	 */
	public static void sessionLogin(Context context, String username, String password, String key, String secret) {
		Intent intent = new Intent(context, APIService.class);
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("password", password);
		params.putString("key", key);
		params.putString("secret", secret);
		intent.putExtras(params);
		// This string becomes the action of the result intent built by createResultIntent, so a
		// receiver must register for exactly this value to get the login result.
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.SessionPostJob.JOB_CALLBACK");
		fireIntent(context, intent, APIService.JobType.Login);
	}

	public static void logoutSession(Context context, Session session) {
		Intent intent = new Intent(context, APIService.class);
		// The Session object itself travels as an extra, so it goes through the Parcelable or
		// Serializable putExtra overload that its type matches.
		intent.putExtra("extra_session_token", session);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.SessionDeleteJob.JOB_CALLBACK");

		fireIntent(context, intent, APIService.JobType.Logout);
	}


	/**
	 * Carries only the callback and job type; the service gets no other input from this call.
	 */
	public static void userUpdateInfo(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.UserInfoGetJob.JOB_CALLBACK");

		fireIntent(context, intent, APIService.JobType.GetUserInfo);
	}


	public static void userChangeProfilePicture(Context context, Uri uri) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.UserChangeProfilePictureJob.JOB_CALLBACK");
		// A Uri is Parcelable, so it is stored as is; a null uri is stored as a null extra.
		intent.putExtra("EXTRA_IMAGE_URI", uri);

		fireIntent(context, intent, APIService.JobType.UserChangeProfilePicture);
	}


	public static void userChangeProfileInformation(Context context, HashMap<String, String> userInfo) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.UserUpdateProfilePutJob.JOB_CALLBACK");
		// HashMap is Serializable, so the whole map goes through the Serializable putExtra
		// overload.
		intent.putExtra("EXTRA_INFO", userInfo);

		fireIntent(context, intent, APIService.JobType.PutUserInfo);
	}


	public static void userDeleteProfilePicture(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.UserDeleteProfilePictureJob.JOB_CALLBACK");

		fireIntent(context, intent, APIService.JobType.UserDeleteProfilePicture);
	}


	/**
	 * The returned value is whatever fireIntent returns, which is the same constant string for
	 * every call, not an id for this request.
	 */
	public static String retrieveMenus(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MenusGetJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetMenu);
	}


	public static String getItemsForMenu(Context context, int menuId, String type) {
		// -1 stands for "no afterId", which marks a first-page load rather than a paging request.
		return getItemsForMenu(context, menuId, type, -1);
	}

	public static String getItemsForMenu(Context context, int menuId, String type, int afterId) {

		// Any afterId other than -1 counts as a "load more" request and is tracked before the job
		// starts; first-page loads with -1 are not tracked.
		if (-1 != afterId) {
			AnalyticsController.getInstance().trackEvent("UI", "Refresh", "load more", null);
		}

		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.TYPE", type);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		// afterId is sent even when it is -1, so the service always finds this extra present.
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", afterId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ItemsGetJob.ITEMS_GET_JOB_CALLBACK");
		// Matching is case-insensitive, so "Event" and "EVENT" both give GetEvents. A null or
		// other type reaches the exception, thrown after the intent is built but before the
		// service is started, so nothing is sent.
		if ("event".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetEvents);
		} else if ("message".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetMessages);
		} else {
			throw new IllegalArgumentException("Type not implemented:" + type);
		}

	}

	/**
	 * Uses the same callback as getItemsForMenu, so one receiver gets both list and detail results
	 * and must tell them apart from the other extras.
	 */
	public static String getItem(Context context, int menuId, int itemId, String type) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.TYPE", type);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ItemsGetJob.ITEMS_GET_JOB_CALLBACK");
		if ("message".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetMessageDetail);
		} else if ("event".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetEventDetail);
		} else {
			throw new IllegalArgumentException("Type not implemented:" + type);
		}
	}


	/**
	 * Same menu, item and type extras as getItem; only the callback and job types differ.
	 */
	public static String updateItemSocialCount(Context context, int menuId, int itemId, String type) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.TYPE", type);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ItemSocialCountJob.JOB_CALLBACK");

		if ("event".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetEventSocialCount);
		} else if ("message".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetMessageSocialCount);
		} else {
			throw new IllegalArgumentException("Type not implemented:" + type);
		}
	}

	public static String updateItemFlags(Context context, int menuId, int itemId, boolean isOpened, boolean isMarked, String type) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.TYPE", type);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);
		// Both booleans are sent together on every call, whatever the type.
		intent.putExtra("extra_opened_value", isOpened);
		intent.putExtra("extra_mark_value", isMarked);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ItemMarkAsReadJob.JOB_CALLBACK");

		if ("event".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.MarkEventAsRead);
		} else if ("message".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.MarkMessageAsRead);
		} else {
			throw new IllegalArgumentException("Type not implemented:" + type);
		}
	}

	/**
	 * No item id is sent; the request covers the whole menu for the given type.
	 */
	public static String updateReadListForMenu(Context context, int menuId, String type) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.TYPE", type);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ItemFlagsSyncJob.JOB_CALLBACK");

		if ("event".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetAllDidReadEvents);
		} else if ("message".equalsIgnoreCase(type)) {
			return fireIntent(context, intent, APIService.JobType.GetAllDidReadMessages);
		} else {
			throw new IllegalArgumentException("Type not implemented:" + type);
		}
	}


	public static void downloadAttachment(Context context, Attachment attachment) {
		Intent intent = new Intent(context, APIService.class);
		// The Attachment object is passed whole as an extra.
		intent.putExtra("EXTRA_ATTACHMENT", attachment);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.DownloadAttachmentJob.JOB_CALLBACK");

		fireIntent(context, intent, APIService.JobType.DownloadAttachment);
	}

	public static void downloadFile(Context context, File destinationFile, String pathAndQuery) {
		Intent intent = new Intent(context, APIService.class);
		// Only the absolute path string crosses to the service; a null destinationFile throws
		// NullPointerException here, before anything is started.
		intent.putExtra("EXTRA_FILE_DESTINATION", destinationFile.getAbsolutePath());
		intent.putExtra("EXTRA_URL_PATH", pathAndQuery);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.DownloadFileJob.JOB_CALLBACK");

		fireIntent(context, intent, APIService.JobType.DownloadFile);
	}

	/**
	 * No settings are attached here; only the callback and job type are sent.
	 */
	public static void sendNotificationSettings(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.PushSendSettingsJob.JOB_CALLBACK");

		fireIntent(context, intent, APIService.JobType.SendPushSettings);
	}

	/*
	 * LIKES (MEDIA STREAM API):
	 */

	public static String loadMediaItems(Context context, Integer menuId, MediaItem newer, MediaItem older) {
		// Both public overloads pass -1 as the limit; the first passes a null filter, which
		// selects the unfiltered stream.
		return startLoadingMediaItem(context, menuId, null, newer, older, -1);
	}

	public static String loadMediaItems(Context context, Integer menuId, String filter, MediaItem newer, MediaItem older) {
		return startLoadingMediaItem(context, menuId, filter, newer, older, -1);
	}

	/**
	 * newer and older bound the page: newer's id goes out as EXTRA_SINCE_ID and older's as
	 * EXTRA_BEFORE_ID, and each is left out when null, so two nulls ask for the stream with
	 * neither bound. A non-null filter adds EXTRA_FILTER and also switches to the filtered job
	 * type and callback.
	 */
	private static String startLoadingMediaItem(Context context, Integer menuId, String filter, MediaItem newer, MediaItem older, int limit) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);

		if (newer != null) {
			intent.putExtra("EXTRA_SINCE_ID", newer.getObjectId());
		}

		if (older != null) {
			intent.putExtra("EXTRA_BEFORE_ID", older.getObjectId());
		}

		intent.putExtra("EXTRA_ITEM_LIMIT", limit);

		if (filter != null) {
			intent.putExtra("EXTRA_FILTER", filter);
			intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaStreamGetFilteredJob.JOB_CALLBACK");
			return fireIntent(context, intent, APIService.JobType.LoadFilteredMediaStream);
		} else {
			intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaStreamGetJob.JOB_CALLBACK");
			return fireIntent(context, intent, APIService.JobType.LoadMediaStream);
		}
	}

	/**
	 * The same request is sent whether the item is liked or not; menu and item ids are read from
	 * the item, so a null item throws before the service starts.
	 */
	public static String toggleLikeMediaItem(Context context, MediaItem item) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", item.getMenuId());
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", item.getObjectId());
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaItemLikedJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.LikeMediaItem);
	}

	public static String syncLikesMediaStream(Context context, Integer menuId, ArrayList<Integer> itemIds) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaStreamSyncLikesJob.JOB_CALLBACK");
		// Stored with the Integer-list extra method, so the service must read it back as an
		// integer ArrayList.
		intent.putIntegerArrayListExtra("EXTRA_ITEM_IDS", itemIds);
		return fireIntent(context, intent, APIService.JobType.SyncLikesMediaStream);
	}

	/**
	 * Same menu and item extras as toggleLikeMediaItem; only the callback and job type differ.
	 */
	public static String getLikersForMediaItem(Context context, MediaItem item) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", item.getMenuId());
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", item.getObjectId());
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaItemGetLikersJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetLikersForMediaItem);
	}

	/*
	 * MEDIA STREAM API:
	 */

	public static String deleteMediaItem(Context context, MediaItem item) {

		// Only items created by the current user are sent for deletion. For any other item nothing
		// is started and null is returned instead of the usual string, so callers must handle
		// null.
		if (!item.isFromCurrentUser()) {
			DLog.i(TAG, "APIServiceHelper.postToMediaStream() cannot delete item not your's");
			return null;
		}

		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", item.getMenuId());
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", item.getObjectId());
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaItemDeleteJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.DeleteMediaItem);

	}

	public static String postToMediaStream(Context context, Integer menuId, String message, Uri imageUri) {

		// A post needs text or an image. A null or zero-length message with a null image returns
		// null without starting the service; text alone or an image alone goes ahead.
		if (true == TextUtils.isEmpty(message) && imageUri == null) {
			DLog.i(TAG, "APIServiceHelper.postToMediaStream() cannot send empty message");
			return null;
		}

		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("EXTRA_MESSAGE", message);
		// imageUri may be null at this point (text-only post), in which case a null extra is
		// stored.
		intent.putExtra("EXTRA_IMAGE_URI", imageUri);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MediaStreamPostJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.PostMediaItem);
	}

	/*
	 * CONTACTS API:
	 */

	public static String updateContactsDetailDefinitions(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ContactDefinitionsGetJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetContactDetailDefinitions);
	}

	/**
	 * The contact requests follow one pattern: definitions need no ids, the list needs a menu id,
	 * and details add the contact id under the item id key.
	 */
	public static String updateContactsForMenu(Context context, Integer menuId) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ContactGetJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetContacts);
	}

	public static String updateContactDetails(Context context, Integer menuId, Integer contactId) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		// The contact id travels under the generic item id key, the same key the item and media
		// methods use.
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", contactId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.ContactDetailsGetJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetContactDetails);
	}

	/*
	 * LOCATION API:
	 */

	public static String updateLocationsDetailDefinitions(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.GetLocationDetailDefinitionsJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetLocationDetailDefinitions);
	}

	/**
	 * Mirrors the contact requests: definitions, then a menu's list, then one location's details.
	 */
	public static String updateLocationsForMenu(Context context, Integer menuId) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.LocationGetJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetLocations);
	}

	public static String updateLocationDetails(Context context, Integer menuId, Integer locationId) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		// The location id also uses the generic item id key.
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", locationId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.LocationDetailsGetJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetLocationDetails);
	}

	/*
	 * GLOBAL API:
	 */
	public static String getStatusMessage(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.StatusMessageGetJob.JOB_CALLBACK");
		// A global request: no menu or item extras are sent.
		return fireIntent(context, intent, APIService.JobType.GetStatusMessage);
	}

	/*
	 * LINKS API:
	 */

	public static String getLinksForMenu(Context context, int menuId) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.LinkGetJob.LINK_GET_JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.GetLinks);
	}

	public static String resolveUrlLink(Context context, int menuId, int linkId) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
		// The link id is carried under the item id key.
		intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", linkId);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.LinkResolveUrl);
	}


	/**
	 * No menu, item or type extras are sent, so the request is not scoped to any menu.
	 */
	public static String markAllAsRead(Context context) {
		Intent intent = new Intent(context, APIService.class);
		intent.putExtra("api.servicejob.EXTRA_CALLBACK", "api.MarkAllAsReadJob.JOB_CALLBACK");

		return fireIntent(context, intent, APIService.JobType.MarkAllAsRead);
	}


	/*
	 * SERVICE HELPERS:
	 */

	// Tags the intent with its job type and starts the API service.
	public static String fireIntent(Context context, Intent jobIntent, APIService.JobType type) {
		// Stores the ordinal, not the enum, so the service must decode it with the same
		// APIService.JobType ordering; reordering the constants changes what each stored number
		// means.
		jobIntent.putExtra(API_JOBTYPE, type.ordinal());
		// Setting the package limits which application package the intent may resolve to, in
		// addition to the explicit APIService class.
		jobIntent.setPackage("com.welvodex.incrowd.android");
		context.startService(jobIntent);
		// Every call returns this same constant, so callers cannot tell two requests apart by it.
		return "uniqueUpdateId";
	}


	public static Intent createResultIntent(Intent serviceJobIntent, ApiJobResult result) {
		// The success path: a null exception means the action is never rerouted and no error is
		// stored.
		return createResultIntent(serviceJobIntent, null, result);
	}

	public static Intent createResultIntent(Intent serviceJobIntent, IncrowdException ex, ApiJobResult result) {
		// Without a callback there is no action to deliver on, so null is returned and callers
		// must check for it.
		String callback = serviceJobIntent.getStringExtra("api.servicejob.EXTRA_CALLBACK");
		if (true == TextUtils.isEmpty(callback)) {
			return null;
		}

		Intent resultIntent = new Intent(callback);
		// fillIn merges the job intent's extras into the result, and FILL_IN_DATA also copies its
		// data URI and type. Receivers therefore see the original request extras, such as menu and
		// item ids, next to the result.
		resultIntent.fillIn(serviceJobIntent, Intent.FILL_IN_DATA);
		// Stored as an ordinal, so receivers must decode it with the same ApiJobResult ordering.
		resultIntent.putExtra("api.servicejobs.EXTRA_RESULT", result.ordinal());


		if (ex != null) {
			// The exception is stored before the action check, so an unauthorized result still
			// carries the full error details.
			ex.storeInIntent(resultIntent);
			// An invalid or expired session replaces the per-job callback action with one shared
			// action, so only receivers of that action get this result, not the job's own
			// receiver.
			if (ErrorCodes.API_INVALID_SESSION_PROVIDED == ex.getCode() || ErrorCodes.API_SESSION_EXPIRED == ex.getCode()) {
				resultIntent.setAction("api.servicejobs.SESSION_UNAUTHORIZED_CALLBACK");
			}
		}

		return resultIntent;
	}
}
