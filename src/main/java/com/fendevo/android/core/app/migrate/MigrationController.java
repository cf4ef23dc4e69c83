/*
 * Runs registered migration steps once each, in ascending key order, and records the highest key
 * reached in secure preferences so later runs skip it. Steps are added by integer key, then
 * performMigrations reads the stored version, runs each step whose key is larger and saves the
 * last key run. The preferences key comes from an overridable method, so a subclass can keep its
 * own version counter.
 */
package com.fendevo.android.core.app.migrate;

import android.content.Context;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrationController {
    /**
     * Keyed by version number; a HashMap keeps no order, so performMigrations sorts the keys
     * before running them.
     */
    private Map<Integer,Migration> mMigrations=new HashMap<>();

    private Context mAppContext;

    public MigrationController(Context context){
        // Only the application context is kept, and steps reach it through getContext.
        mAppContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mAppContext;
    }

    public void add(Integer key, Migration migration){
        if(mMigrations.containsKey(key)){
            // Each key can be registered once; a second add with the same key throws instead of
            // replacing the step.
            throw new IncrowdException(ErrorCodes.APP_MIGRATION_ALREADY_EXISTS,"Migrations cannot be overridden");
        }
        mMigrations.put(key,migration);
    }


    public int getLastMigrationVersion(){
        SecurePreferences prefs = new SecurePreferences(this.mAppContext);
        // -1 means nothing has run yet, so on first start every step with a key of 0 or more runs.
        return prefs.getInt(getPreferencesKey(), -1);
    }

    public void saveLastMigrationVersion(int version){
        SecurePreferences prefs = new SecurePreferences(this.mAppContext);
        prefs.edit().putInt(getPreferencesKey(), version).apply();
    }

    public void performMigrations(){
        int lastMigration = getLastMigrationVersion();
        int newMigration = lastMigration;

        List<Integer> keys = new ArrayList<>(mMigrations.keySet());
        // Steps run oldest first; for example, with 2 stored and keys {5, 1, 3}, step 3 runs, then
        // step 5, and 5 is saved.
        Collections.sort(keys);

        for(int key : keys) {
            if (key <= newMigration) continue;

            DLog.d(Migration.TAG,getClass().getSimpleName() + ".performMigrations() performing migration " + key);
            Migration migration = mMigrations.get(key);
            // If a step throws, the loop stops before the save below, so on the next call every
            // step after the stored version runs again.
            migration.migrate(this);
            newMigration = key;
        }

        // Writes only when at least one step ran.
        if(lastMigration != newMigration){
            saveLastMigrationVersion(newMigration);
        }
    }

    public String getPreferencesKey() {
        return "migration.version";
    }
}
