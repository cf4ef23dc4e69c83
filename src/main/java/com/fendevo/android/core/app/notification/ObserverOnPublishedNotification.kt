/*
 * Notification for the "observer.on-publish" channel, shown on Channel.ITEM_OBSERVER with its
 * title placed into a formatted string resource.
 */
package com.fendevo.android.core.app.notification

import android.content.Context

import com.fendevo.android.core.R

class ObserverOnPublishedNotification : NotificationImpl(Channel.ITEM_OBSERVER) {
  override fun transformTitle(context: Context): String {
    return context.getString(R.string.notification_content_observer_on_published, title)
  }
}
