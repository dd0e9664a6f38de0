/*
 * Adds a privacy column to check_ins, its SQL type found by chaining three CheckInsDatabaseHelper
 * maps: property name to Java class, class to SQL type, SQL type to its text. The ALTER TABLE runs
 * in a transaction; any Throwable is logged and swallowed, so the transaction ends without being
 * marked successful and the method still returns normally.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;

/**
 * This handler will be used to upgrade the checkins database from version 3 to
 * version 4. The upgrade adds the <code>privacy</code> column.
 */
public class Version3To4DatabaseUpgradeHandler implements
		DatabaseUpgradeHandler {

	private static final String LOG_TAG = "Version3To4DatabaseUpgradeHandler";

	@Override
	public synchronized void upgradeDatabase(SQLiteDatabase database) {
		Log.v(LOG_TAG, "Beginning database upgrade from version 3 to 4");
		long nanoTime = System.nanoTime();

		try {
			database.beginTransaction();
			Class<?> type = CheckInsDatabaseHelper.MAIN_PROPERTIES_TYPES_MAP
					.get("privacy");
			String sqlType = CheckInsDatabaseHelper.SQL_TYPE_TO_STRING
					.get(CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE
							.get(type));
			database.execSQL("ALTER TABLE " + "check_ins" + " ADD COLUMN "
					+ "privacy" + ' ' + sqlType);
			database.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Error while attempting to upgrade the database from version 3 to 4", t);
		} finally {
			Log.d(LOG_TAG, "database end transaction");
			database.endTransaction();
		}
		// Elapsed time is logged even when the ALTER TABLE failed.
		final long finishedNanoTime = System.nanoTime();
		Log.v(LOG_TAG, "Finished database upgrade from version 3 to 4 in "
				+ ((finishedNanoTime - nanoTime) / 1000000d) + " [ms]");
	}

}
