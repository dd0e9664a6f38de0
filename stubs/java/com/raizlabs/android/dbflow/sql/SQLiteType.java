// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql;

/** SQLite column types a migration can add. */
public enum SQLiteType {
    INTEGER,
    TEXT
}
