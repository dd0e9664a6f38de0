// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** One schema step run when the database is upgraded past its version. */
public interface Migration {

    void onPreMigrate();

    void migrate(DatabaseWrapper database);
}
