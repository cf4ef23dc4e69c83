/*
 * Firebase messaging service that connects push events to the app's notification controller. A new
 * token is stored on the controller and, with a valid session, the notification settings are sent
 * to the server. Each incoming message is logged field by field. A notification is then built from
 * the data payload and passed to the controller for handling.
 */
package com.fendevo.android.core.app.notification

import com.welvodex.android.cdac.utils.DLog
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fendevo.android.core.model.Route

import java.util.Date

class FirebaseNotificationService : FirebaseMessagingService() {

  override fun onNewToken(token: String) {
    DLog.i(
      "Notifications",
      "${this::class.java.simpleName}.onNewToken() token:$token"
    )

    LibraryApp.getCurrent().notificationController.token = token ?: "--NOT_AVAILABLE--"

    // Without a valid session the token is only stored, not sent.
    if (LibraryApp.getCurrent().isCurrentSessionValid) {
      APIServiceHelper.sendNotificationSettings(this) // send current settings to server
    }
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    // Common prefix for the verbose log lines below.
    val tag = this::class.java.simpleName + ".onMessageReceived() remoteMessage"
    DLog.v("Notifications", "$tag:$remoteMessage")
    DLog.v("Notifications", "$tag.messageId:${remoteMessage.messageId}")
    DLog.v("Notifications", "$tag.messageType:${remoteMessage.messageType}")
    DLog.v("Notifications", "$tag.from:${remoteMessage.from}")
    DLog.v("Notifications", "$tag.to:${remoteMessage.to}")
    // sentTime is in epoch milliseconds and is shown as a Date.
    DLog.v("Notifications", "$tag.sendTime:${Date(remoteMessage.sentTime)}")
    DLog.v("Notifications", "$tag.ttl:${remoteMessage.ttl}")
    DLog.v("Notifications", "$tag.collapseKey:${remoteMessage.collapseKey}")
    DLog.v("Notifications", "$tag.priority:${remoteMessage.priority}")
    DLog.v("Notifications", "$tag.originalPriority:${remoteMessage.originalPriority}")
    DLog.v("Notifications", "$tag.data:${remoteMessage.data}")
    DLog.v("Notifications", "$tag.notification.body:${remoteMessage.notification?.body}")
    DLog.v("Notifications", "$tag.notification.title:${remoteMessage.notification?.title}")

    // Inside run, data refers to the message's data map; the title and body come from data, not
    // from the notification field.
    remoteMessage.run {
      val factory = NotificationFactory()
      // Missing keys become empty strings. A missing or non-numeric user_id or whitelabel_id
      // becomes -1, so "12a" gives -1.
      val notification = factory.create(
          title = data["title"] ?: "",
          body = data["body"] ?: "",
          route = Route.createRoute(data["route"] ?: ""),
          username = data["username"] ?: "",
          alias = data["alias"] ?: "",
          userId = data["user_id"]?.toIntOrNull() ?: -1,
          whitelabelId = data["whitelabel_id"]?.toIntOrNull() ?: -1,
          apiChannel = data["channel"] ?: ""
      )

      // The service is passed as the Context.
      LibraryApp.getCurrent().notificationController.handleNotification(this@FirebaseNotificationService, notification)
    }
  }

}
