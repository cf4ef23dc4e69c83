package com.fendevo.android.core.app.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Base64

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.fendevo.android.core.R
import com.fendevo.android.core.app.IntentBuilder

import java.util.Random

/**
 * Handles received notification, displaying notifications in system
 * notification bar.
 *
 *
 * Additionally, stores the current token and creates the
 * notification channels.
 */
abstract class NotificationController {
  companion object {
    const val TAG = "Notifications"
    /**
     * Sentinel for a missing token; a real token equal to this string would be treated as
     * unavailable.
     */
    const val NOT_AVAILABLE = "--NOT_AVAILABLE--"
  }

  /**
   * Current registered token.
   */
  var token = NOT_AVAILABLE

  /**
   * Current notification version.
   */
  abstract val version: Int

  /**
   * Token in base 64.
   */
  open fun getTokenEncoded(): String {
    // The sentinel is returned as is, not encoded, so callers can compare against NOT_AVAILABLE.
    return if (token == NOT_AVAILABLE) NOT_AVAILABLE
    else Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP)
  }

  /**
   * Boolean value indicating if the token is available.
   */
  val available: Boolean
    get() = token != NOT_AVAILABLE

  /**
   * Initializes notification channels (if possible).
   */
  open fun init(context: Context) {
    // BADGE gets no channel because handleNotification never posts badge notifications.
    Channel.values().filter { it != Channel.BADGE }.forEach { createNotificationChannel(context, it) }
  }

  /**
   * Handles notification reception.
   *
   *
   * Displays the notification if it has a title and is not a
   * badge notification.
   */
  fun handleNotification(context: Context, notification: Notification) {
    if (notification.title.isNotEmpty() && notification.channel != Channel.BADGE) {
      // A random id keeps each notification from replacing the previous one; a rare collision
      // replaces an older one.
      val notificationId = Random().nextInt()
      val notificationManager = NotificationManagerCompat.from(context)

      val builder = notificationBuilder(context, notification, notificationId)
      // From API 24 notifications are grouped per username under a summary, so several from one
      // user collapse together.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setGroup(notification.username)
        notificationManager.notify(notificationId, builder.build())

        val summaryBuilder = summaryBuilder(context, notification)
        // The summary uses userId as its id, so every notification for that user refreshes the
        // same summary; a random id could collide with it.
        notificationManager.notify(notification.userId, summaryBuilder.build())
      } else
        notificationManager.notify(notificationId, builder.build())
    }
  }

  @Suppress("DEPRECATION")
  private fun notificationBuilder(context: Context, notification: Notification, notificationId: Int): NotificationCompat.Builder {
    val body = notification.transformBody(context).let {
      // On API 24+ the Spanned result is kept so HTML styling survives; older versions get plain
      // text.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
      else
        @Suppress("DEPRECATION")
        Html.fromHtml(it).toString()
    }

    val builder = NotificationCompat.Builder(context, notification.channel.channelName)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(context.resources.getColor(R.color.Color_Notification_Accent))
        .setContentTitle(notification.transformTitle(context))
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setAutoCancel(true)

    // notificationId doubles as the request code so each PendingIntent stays distinct and does not
    // overwrite another's extras.
    val pendingIntent = PendingIntent.getBroadcast(context, notificationId,
        IntentBuilder.get().openNotification(notification.whitelabelId, notification.userId, notification.route), 0)
    builder.setContentIntent(pendingIntent)

    return builder
  }

  /**
   * Only called from the API 24+ branch of handleNotification.
   */
  @TargetApi(Build.VERSION_CODES.N)
  private fun summaryBuilder(context: Context, notification: Notification): NotificationCompat.Builder {
    return NotificationCompat.Builder(context, notification.channel.channelName)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(context.resources.getColor(R.color.Color_Notification_Accent))
        .setStyle(NotificationCompat.InboxStyle().setSummaryText(notification.username))
        .setGroup(notification.username)
        .setGroupSummary(true)
  }

  /**
   * Creates a generic notification channel with the provided parameters.
   *
   * Channel is not created if previously available.
   */
  private fun createNotificationChannel(context: Context, channel: Channel) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create the NotificationChannel, but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      val mNotificationManager = context.getSystemService(NotificationManager::class.java)!!
      // Existing channels are left untouched, so settings the user changed are not reset on each
      // init.
      if (mNotificationManager.getNotificationChannel(channel.channelName) == null) {
        val notificationChannel = NotificationChannel(channel.channelName,
            context.getString(channel.settingsTitle),
            NotificationManager.IMPORTANCE_DEFAULT)
        mNotificationManager.createNotificationChannel(notificationChannel)
      }
    }
  }
}
