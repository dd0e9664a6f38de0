package com.tellalio.android.argus.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLite helpers for schema upgrades.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * Column names of a table, in table order.
     */
    public static String[] getColumnNames(SQLiteDatabase database, String tableName) {
        // A query for no rows still reports the table's columns.
        try (Cursor cursor = database.query(tableName, null, null, null, null, null, null, "0")) {
            return cursor.getColumnNames();
        }
    }
}
