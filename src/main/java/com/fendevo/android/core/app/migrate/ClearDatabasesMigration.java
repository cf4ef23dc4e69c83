/*
 * A migration step that deletes every database of the app context whose name begins with the fixed
 * prefix, and leaves all other databases in place.
 */
package com.fendevo.android.core.app.migrate;

import com.welvodex.android.cdac.utils.DLog;

/**
 * This migration removes all databases whose name starts with {@link #DB_PREFIX}
 */

public class ClearDatabasesMigration implements Migration{
    
    private static final String DB_PREFIX="DB_";
    
    @Override
    public void migrate(MigrationController migrationController) {
        DLog.d(TAG, getClass().getSimpleName()+".migrate() Deleting databases");
        // The list comes from the application context held by the controller; when it is empty,
        // the loop does nothing.
        final String[] dbList = migrationController.getContext().databaseList();
        for(final String dbName:dbList) {
            if(dbName.startsWith(DB_PREFIX)) {
                migrationController.getContext().deleteDatabase(dbName);
            }
        }
    }
}
