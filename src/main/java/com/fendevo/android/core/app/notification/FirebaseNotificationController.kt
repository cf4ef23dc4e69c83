/*
 * Notification controller that gets its token from the Firebase instance id. After the base init
 * it asks for the instance id asynchronously and stores the token when the request succeeds.
 */
package com.fendevo.android.core.app.notification

import android.content.Context

import com.welvodex.android.cdac.utils.DLog
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

class FirebaseNotificationController : NotificationController() {

  /**
   * Overrides the base controller's version value with 2.
   */
  override val version = 2

  override fun init(context: Context) {
    super.init(context)

    val instanceIdResult = FirebaseInstanceId.getInstance()
    // Only success is handled; on failure the token is not set here.
    instanceIdResult.instanceId.addOnSuccessListener(
        object : OnSuccessListener<InstanceIdResult> {
          override fun onSuccess(result: InstanceIdResult) {
            DLog.d("Notifications", "${this@FirebaseNotificationController.javaClass.simpleName} instanceId token->${result.token}")
            // Runs later in the listener, so the token may still be unset right after init
            // returns.
            token = result.token
          }
        })
  }

}
