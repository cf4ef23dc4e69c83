/*
 * Mutable data holder for Notification: the constructor fixes the Channel, and every other field
 * starts empty, at -1 or null until assigned.
 */
package com.fendevo.android.core.app.notification

import android.content.Context
import com.fendevo.android.core.model.Route

open class NotificationImpl(override var channel: Channel = Channel.DEFAULT) : Notification {
  override var title: String = ""
  override var body: String = ""
  override var username: String = ""
  override var alias: String = ""
  override var userId: Int = -1
  override var whitelabelId: Int = -1
  override var route: Route? = null
}
