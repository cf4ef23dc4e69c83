/*
 * Lists the notification channels, each with a channel name string and a string resource for its
 * settings title.
 */
package com.fendevo.android.core.app.notification

import androidx.annotation.StringRes

import com.fendevo.android.core.R

enum class Channel(val channelName: String, @StringRes val settingsTitle: Int) {
  DEFAULT("channel.default", R.string.notification_channel_title_default),
  /**
   * BADGE passes 0 instead of a title resource.
   */
  BADGE("channel.badge", 0),
  ITEMS("channel.item", R.string.notification_channel_title_items),
  ITEM_OBSERVER("channel.content_observer", R.string.notification_channel_title_content_observer),
  SOCIAL("channel.social", R.string.notification_channel_title_social),
}
