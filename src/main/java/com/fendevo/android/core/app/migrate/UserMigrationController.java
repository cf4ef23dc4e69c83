/*
 * A migration controller that keeps its stored version per user, under a key built from the user's
 * name, so each user's steps are tracked apart from the app-wide ones. For a user named "anna",
 * the key is "user.migration.anna".
 */
package com.fendevo.android.core.app.migrate;

import android.content.Context;

import com.fendevo.android.core.auth.User;

public class UserMigrationController extends MigrationController {

    private User mMigratingUser;

    public UserMigrationController(Context context, User migratingUser){
        super(context);
        mMigratingUser = migratingUser;
    }

    public User getMigratingUser(){
        return mMigratingUser;
    }

    @Override
    public String getPreferencesKey() {
        return "user.migration." + mMigratingUser.getUserName();
    }
}
