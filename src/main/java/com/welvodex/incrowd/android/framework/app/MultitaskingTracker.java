/*
 * Counts started activities to tell when the app is in the background, records when the last one
 * stopped, and on the next start opens the login screen if the absence exceeded
 * MULTITASK_TIMEOUT_SECONDS. Each activityStarted needs a matching activityStopped, and the check
 * runs before the count goes up, so a return from the background sees a count of zero.
 */
package com.welvodex.incrowd.android.framework.app;

import android.app.Activity;
import android.content.Intent;

import com.fendevo.android.core.app.IntentBuilder;

import java.util.Date;

public class MultitaskingTracker
{
	public final static String TAG = "MultitaskingTracker";
	private static MultitaskingTracker sController;
	private int mActivityCount = 0;
	private Date mLeftAppDate = new Date();
	
	public static MultitaskingTracker getInstance()
	{
		if(null == sController)
		{
			sController = new MultitaskingTracker();
		}
		return sController;
	}
	
	public void activityStarted(Activity activity)
	{
		if(true == multitaskThresholdExpired())
		{
      Intent intent = IntentBuilder.get().openLogin(-1, -1, null);
			LibraryApp.getCurrent().startActivity(intent);
		}
		mActivityCount++;
	}
	
	public void activityStopped(Activity activity)
	{
		mActivityCount--;
		if(mActivityCount <= 0)
		{
			mLeftAppDate = new Date();
		}
	}
	
	public boolean multitaskThresholdExpired()
	{
		if(mActivityCount > 0 
				|| LibraryGlobals.TIMEOUT_NEVER == LibraryApp.getGlobals().MULTITASK_TIMEOUT_SECONDS)
		{
			return false;
		}
		Date timeoutDate = new Date();
		// add minus (= add negative value) the number of seconds before (earlier than) current timing
		timeoutDate.setTime(timeoutDate.getTime() - (LibraryApp.getGlobals().MULTITASK_TIMEOUT_SECONDS * 1000L));  
		if(true == mLeftAppDate.before(timeoutDate))
		{
			return true;
		}
		return false;
	}
}
