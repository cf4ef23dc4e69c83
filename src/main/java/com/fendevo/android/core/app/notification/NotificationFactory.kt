/*
 * Turns the fields of an incoming push into a Notification. The API channel string picks the
 * subclass, and the subclass fixes the display Channel and the title wording. create builds the
 * object first and then copies every argument onto it, so the returned instance carries the
 * caller's values whatever its type.
 */
package com.fendevo.android.core.app.notification

import com.fendevo.android.core.model.Route

class NotificationFactory {
  companion object {
    private const val API_CHANNEL_DEFAULT = "default"
    private const val API_CHANNEL_NEW_ITEM = "item.pushed"
    private const val API_CHANNEL_OBSERVER_ON_EDIT = "observer.on-item-edit"
    private const val API_CHANNEL_OBSERVER_ON_PUBLISH = "observer.on-publish"
    private const val API_CHANNEL_OBSERVER_ON_UNPUBLISH = "observer.on-unpublish"
    private const val API_CHANNEL_OBSERVER_ON_POST_SOCIAL = "observer.on-post-social"
    private const val API_CHANNEL_BADGE = "badge"
    private const val API_CHANNEL_SOCIAL_REPLY = "social.reply"
  }

  fun create(title: String = "",
             body: String = "",
             route: Route?,
             username: String = "",
             alias: String = "",
             userId: Int = -1,
             whitelabelId: Int = -1,
             apiChannel: String = API_CHANNEL_DEFAULT): Notification {
    // Strings that match no case fall to NotificationImpl with its default Channel, and so does
    // "default" itself, since it has no case of its own. For example, "item.pushed" gives
    // NotificationImpl(Channel.ITEMS).
    val notification = when (apiChannel) {
      API_CHANNEL_OBSERVER_ON_EDIT -> ObserverOnEditedNotification()
      API_CHANNEL_NEW_ITEM -> NotificationImpl(Channel.ITEMS)
      API_CHANNEL_OBSERVER_ON_PUBLISH -> ObserverOnPublishedNotification()
      API_CHANNEL_OBSERVER_ON_POST_SOCIAL -> ObserverOnSocialPostedNotification()
      API_CHANNEL_BADGE -> NotificationImpl(Channel.BADGE)
      API_CHANNEL_SOCIAL_REPLY -> SocialReplyNotification()
      API_CHANNEL_OBSERVER_ON_UNPUBLISH -> ObserverOnUnpublishedNotification()
      else -> NotificationImpl()
    }

    // The fields are assigned after construction, so the Channel chosen above stays as it is;
    // route may be null.
    notification.title = title
    notification.body = body
    notification.route = route
    notification.username = username
    notification.alias = alias
    notification.userId = userId
    notification.whitelabelId = whitelabelId

    return notification
  }
}
