/*
 * Notification for the "social.reply" channel, shown on Channel.SOCIAL with its title placed into
 * a formatted string resource.
 */
package com.fendevo.android.core.app.notification

import android.content.Context

import com.fendevo.android.core.R

class SocialReplyNotification : NotificationImpl(Channel.SOCIAL) {
  override fun transformTitle(context: Context): String {
    return context.getString(R.string.notification_social_reply_title, title)
  }
}
