package com.tellalio.android.argus.check_ins.sql;

import android.database.sqlite.SQLiteDatabase;

/**
 * Brings the check-ins database from one version to the next.
 */
public interface DatabaseUpgradeHandler {

    void upgradeDatabase(SQLiteDatabase database);
}
