/*
 * A migration step that wipes every entry of the secure preferences store opened on the
 * controller's application context.
 */
package com.fendevo.android.core.app.migrate;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;

/*
* Completely remove Preferences
* */
public class ClearPreferencesMigration implements Migration {

    @Override
    public void migrate(MigrationController migrationController) {
        DLog.d(TAG, getClass().getSimpleName()+".migrate() Deleting preferences");
        SecurePreferences prefs = new SecurePreferences(migrationController.getContext());
        // Clearing the editor drops all keys in this store, not just the keys of one feature.
        prefs.edit().clear().apply();
    }
}
