package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;

public class Version5To6DatabaseUpgradeHandler implements DatabaseUpgradeHandler {

    private static final String LOG_TAG = Version5To6DatabaseUpgradeHandler.class.getSimpleName();

    @Override
    public synchronized void upgradeDatabase(SQLiteDatabase database) {
        Log.v(LOG_TAG, "Beginning database upgrade from version 5 to 6");
        long upgradeStartTime = System.nanoTime();
        // Records whether beginTransaction ran. Both the early return for an existing column and
        // any throw before it reach the finally block with no open transaction.
        boolean transactionStarted = false;

        try {
            // check if the column exists in the table, if it isn't then we must carry on, if it is
            // then we must NOT carry on.

            if (columnExists(database, "check_ins", "auto_tags")) {
                // The finally block still runs, but transactionStarted is false, and the closing
                // timing log is skipped.
                return;
            }

            database.beginTransaction();
            transactionStarted = true;

            // add a new column with the name "auto_tags"
            Class<?> elementClass = CheckInsDatabaseHelper.MAIN_PROPERTIES_TYPES_MAP.get("auto_tags");
            Integer sqlType = CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(elementClass);
            String sqlTypeAsString = CheckInsDatabaseHelper.SQL_TYPE_TO_STRING.get(sqlType);

            String alterSqlStmt =
                    "ALTER TABLE " + "check_ins" + " "
                            + "ADD COLUMN " + "auto_tags" + " " + sqlTypeAsString;

            database.execSQL(alterSqlStmt);

            // Without this call, endTransaction in the finally block rolls the ALTER back.
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            Log.e(LOG_TAG, "Error while attempting to upgrade the database from version 4 to 5", e);

        } finally {

            // only end a transaction that was started here
            if (transactionStarted) {
                Log.d(LOG_TAG, "database end transaction");
                database.endTransaction();
            }

        }

        long upgradeFinishTime = System.nanoTime();

        // Nanoseconds divided by 1000000.0 give fractional milliseconds; for example, 2,500,000 ns
        // is logged as 2.5 [ms].
        Log.v(LOG_TAG, "Finished database upgrade from version 4 to 5 in " + (upgradeFinishTime - upgradeStartTime) / 1000000.0 + " [ms]");
    }


    public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (columnName.equalsIgnoreCase(name)) {
                    exists = true;
                    break;
                }
            }
            cursor.close();
        }
        return exists;
    }

}
