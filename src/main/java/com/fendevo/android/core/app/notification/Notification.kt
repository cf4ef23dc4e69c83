/*
 * Describes a push notification's content, route, sender and channel, with hooks that can change
 * the shown title and body.
 */
package com.fendevo.android.core.app.notification

import android.content.Context

import com.fendevo.android.core.model.Route

interface Notification {
  val title: String
  val body: String
  val route: Route?
  val username: String
  val alias: String
  val userId: Int
  val whitelabelId: Int
  val channel: Channel

  /**
   * By default these return the title and body unchanged; the context is not used.
   */
  fun transformTitle(context: Context) = title
  fun transformBody(context: Context) = body
}
