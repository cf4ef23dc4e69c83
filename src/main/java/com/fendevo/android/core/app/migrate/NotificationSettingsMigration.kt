/*
 * Moves a user's push-enabled flag from a per-user preference key into the migrating user's
 * notificationsEnabled, then removes the old key. It runs only for user migrations whose user has
 * an apiUserId other than -1.
 */
package com.fendevo.android.core.app.migrate

import com.welvodex.android.cdac.secure.SecurePreferences

class NotificationSettingsMigration: Migration {
  override fun migrate(controller: MigrationController) {
    // Any other controller type, or a null user, ends the migration with no change.
    val user = (controller as? UserMigrationController)?.migratingUser ?: return
    if(user.apiUserId == -1) return

    val prefs = SecurePreferences((controller as UserMigrationController).context)
    val key = "incrowd.framework.PreferenceDefines__store_push_enabled_user_${user.apiUserId}"
    // With no stored key the user's current setting stays.
    if(prefs.contains(key)) {
      //set the initial notification settings from the old user settings
      user.notificationsEnabled = prefs.getBoolean(key, true)
      // Removing the key stops a later run from overwriting the setting again.
      prefs.edit().remove(key).apply()
    }
  }
}
