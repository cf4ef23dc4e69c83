package com.welvodex.incrowd.android.framework.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Class to handle everything Analytics related.
 * <p>
 * This class uses FirebaseAnalytics to log screen views and events.
 */
public class AnalyticsController {
	
	private static final String TAG = "AnalyticsController";
	
	/**
	 * Lazily created and not synchronized, so two threads calling getInstance at once could each
	 * build an instance.
	 */
	private static AnalyticsController sController;
	private FirebaseAnalytics mFirebaseAnalytics;

	public static AnalyticsController getInstance() {
		if (null == sController) {
			sController = new AnalyticsController();
		}

		return sController;
	}

	/**
	 * Track an event
	 *
	 * @param category category
	 * @param action action
	 * @param label label
	 * @param value value
	 */
	public void trackEvent(String category, String action, String label, String value) {
		// Stays null until activityStarted has run, so events before that are logged as errors and
		// dropped.
		if (null == mFirebaseAnalytics) {
			Log.e(TAG, getClass().getSimpleName() + ".trackEvent() analytics unavailable");
			return;
		}

		Bundle params = new Bundle();
		params.putString("action", action);
		// Empty or null label and value are left out of the bundle rather than sent as empty
		// strings.
		if (!TextUtils.isEmpty(label)) {
			params.putString("label", label);
		}
		if (!TextUtils.isEmpty(value)) {
			params.putString("value", value);
		}
		// The category becomes the Firebase event name; action, label and value travel as
		// parameters.
		mFirebaseAnalytics.logEvent(category, params);
	}

	
	/**
	 * Track that a screen was viewed. Nothing is logged before {@link #activityStarted(Activity)} has been called.
	 */
	public void trackScreen(String screenName) {
		if (null == mFirebaseAnalytics) {
			Log.e(TAG, getClass().getSimpleName() + ".trackScreen() analytics unavailable");
			return;
		}

		Bundle params = new Bundle();
		params.putString("screen", screenName);
		// Screen views are sent as a custom "Content" event with the screen name as a parameter.
		mFirebaseAnalytics.logEvent("Content", params);
	}
	
	/**
	 * Obtains the FirebaseAnalytics instance for the given activity.
	 */
	@SuppressLint("MissingPermission")
	public void activityStarted(Activity activity) {
		// Each call replaces the instance; activityStopped does not clear it, so tracking keeps
		// working after the activity stops.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}

	public void activityStopped(Activity activity) {
	}
}
