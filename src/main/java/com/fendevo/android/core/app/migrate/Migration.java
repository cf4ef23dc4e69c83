/*
 * Contract for one migration step: it is run with the controller that owns it and shares one log
 * tag.
 */
package com.fendevo.android.core.app.migrate;

import androidx.annotation.NonNull;

public interface Migration {
    String TAG="Migration";
    void migrate(@NonNull MigrationController migrationController);
}
