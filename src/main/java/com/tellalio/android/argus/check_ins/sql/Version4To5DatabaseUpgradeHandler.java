package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;

/**
 * This handler will be used to upgrade the checkins database from version 4 to version 5.
 * The upgrade adds the <code>groupRemoteId</code> column if it is missing.
 */
public class Version4To5DatabaseUpgradeHandler implements DatabaseUpgradeHandler {

	private static final String LOG_TAG = "Version4To5DatabaseUpgradeHandler";

	@Override
	public synchronized void upgradeDatabase(SQLiteDatabase database) {
		Log.v(LOG_TAG, "Beginning database upgrade from version 4 to 5");
		long nanoTime = System.nanoTime();

		// nothing to do, and no transaction to end
		if (columnExists(database, "check_ins", "groupRemoteId")) {
			return;
		}
		try {
			database.beginTransaction();
			Class<?> type = CheckInsDatabaseHelper.MAIN_PROPERTIES_TYPES_MAP.get("groupRemoteId");
			String sqlType = CheckInsDatabaseHelper.SQL_TYPE_TO_STRING
					.get(CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(type));
			database.execSQL("ALTER TABLE " + "check_ins" + " ADD COLUMN " + "groupRemoteId" + ' ' + sqlType);
			database.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Error while attempting to upgrade the database from version 4 to 5", t);
		} finally {
			Log.d(LOG_TAG, "database end transaction");
			database.endTransaction();
		}
		final long finishedNanoTime = System.nanoTime();
		Log.v(LOG_TAG, "Finished database upgrade from version 4 to 5 in "
				+ ((finishedNanoTime - nanoTime) / 1000000d) + " [ms]");
	}

	/**
	 * Check if a column exists in a table.
	 *
	 * @param db
	 *            Database object
	 * @param table
	 *            Table name
	 * @param columnToCheck
	 *            Column name to look for
	 * @return <code>true</code>, if the column exists, <code>false</code>
	 *         otherwise
	 */
	public boolean columnExists(SQLiteDatabase db, String table, String columnToCheck) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String columnName = cursor.getString(cursor.getColumnIndex("name"));
					// The comparison ignores case because SQLite column names are
					// case-insensitive.
					if (columnToCheck.equalsIgnoreCase(columnName)) {
						return true;
					}
				}
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
