/*
 * Routes a tapped notification to the right screen. It reads the whitelabel id, user id and route
 * extras from the broadcast, then checks the app session and the multitasking threshold. It then
 * reopens the content activity or sends the user to login, and passes the same three values on
 * either way.
 */
package com.fendevo.android.core.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.welvodex.android.cdac.utils.DLog
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker
import com.fendevo.android.core.app.IntentBuilder
import com.fendevo.android.core.model.Route

class NotificationOpenReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    DLog.v(NotificationController.TAG, javaClass.simpleName + ".onReceive() intent:" + intent)
    DLog.v(NotificationController.TAG, javaClass.simpleName + ".onReceive() intent.extras:" + intent.extras)

    // Missing id extras become -1; a userId of -1 is treated below as not tied to any user.
    val whitelabelId = intent.getIntExtra("incrowd.intent.extra.WHITELABEL_ID", -1)
    val userId = intent.getIntExtra("incrowd.intent.extra.USER_ID", -1)
    // The cast is nullable, so an intent lacking the route extra passes
    // null on.
    val route = intent.getSerializableExtra("incrowd.intent.extra.ROUTE") as Route?
    val application = LibraryApp.getCurrent()
    val validSession = application.isCurrentSessionValid
    DLog.d(NotificationController.TAG, javaClass.simpleName + ".onReceive() whitelabelId:" + whitelabelId + ", userId:" + userId
        + ", route:" + route + ", validSession:" + validSession)
    // The content screen is reachable only when the session is valid and the multitasking
    // threshold has not expired; otherwise login is forced.
    if (validSession && !MultitaskingTracker.getInstance().multitaskThresholdExpired()) {
      val currentUser = LibraryApp.getCurrent()?.currentUser
      // A userId of -1 skips the user check. Any other id must equal the current user's apiUserId,
      // and a null current user also leads to login.
      if (userId == -1) {
        restartContentActivity(context, whitelabelId, userId, route)
      } else {
        if (currentUser != null && userId == currentUser.apiUserId) {
          restartContentActivity(context, whitelabelId, userId, route)
        } else {
          startLogin(context, whitelabelId, userId, route)
        }
      }
    } else {
      startLogin(context, whitelabelId, userId, route)
    }
  }

  private fun startLogin(context: Context, whitelabelId: Int, userId: Int, route: Route?) {
    val intent = IntentBuilder.get().openLogin(whitelabelId, userId, route)
    // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TASK makes login
    // the only activity in that task.
    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
  }

  private fun restartContentActivity(context: Context, whitelabelId: Int, userId: Int, route: Route?) {
    val intent = IntentBuilder.get().openContentActivity(whitelabelId, userId, route)
    // CLEAR_TOP with SINGLE_TOP reuses an existing content activity and drops whatever sits above
    // it.
    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
        or Intent.FLAG_ACTIVITY_CLEAR_TOP
        or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    context.startActivity(intent)
  }
}
