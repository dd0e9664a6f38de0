/*
 * Re-sanitizes stored sleep check ins: every check_ins row of type sleepreport is read newest day
 * first and passed through SleepTimeCheckInSanitizer, and only the entities that come back as a
 * different object are written back. Reading and writing use two separate transactions, and the
 * cursor is closed before the write transaction begins, so the updates never run while the query
 * cursor is open.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.sanitizers.SleepTimeCheckInSanitizer;
import com.tellalio.android.argus.utils.DatabaseUtils;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This handler will be used to upgrade the checkins database from version 1 to
 * version 2. The upgrade passes the sleep check ins through the
 * {@link SleepTimeCheckInSanitizer} and updates those that were changed.
 */
public class Version1To2DatabaseUpgradeHandler implements
		DatabaseUpgradeHandler {

	private static final String LOG_TAG = "Version1To2DatabaseUpgradeHandler";

	private final SleepTimeCheckInSanitizer mSleepTimeCheckInSanitizer;

	public Version1To2DatabaseUpgradeHandler() {
		mSleepTimeCheckInSanitizer = new SleepTimeCheckInSanitizer();
	}

	@Override
	public synchronized void upgradeDatabase(SQLiteDatabase database) {
		Log.v(LOG_TAG, "Beginning database upgrade from version 1 to 2");
		long nanoTime = System.nanoTime();
		// Kept null until the query succeeds, so the outer finally only closes a cursor that was
		// actually opened and is not already closed.
		CheckInsCursor cursor = null;
		// select all sleep type check ins
		try {
			database.beginTransaction();
			try {
				StringBuilder selectionBuilder = new StringBuilder();
				List<String> selectionArgs = new ArrayList<String>(2);
				selectionBuilder.append("type").append("=?");
				selectionArgs.add("sleepreport");
				String[] columns = DatabaseUtils.getColumnNames(database,
						"check_ins");
				Cursor dbCursor = database.query("check_ins", columns,
						selectionBuilder.toString(),
						selectionArgs.toArray(new String[selectionArgs.size()]),
						null, null,
						"__timestamp_in_days DESC, timestamp DESC", null);
				// The transaction wraps only the query; the rows are read through the cursor after
				// it has ended.
				database.setTransactionSuccessful();
				cursor = new CheckInsCursor(dbCursor);
			} finally {
				Log.d(LOG_TAG, "database end transaction 2");
				database.endTransaction();
			}

			final int count = cursor.getCount();
			if (count > 0) {
				List<ICheckIn> checkInsToUpdate = new LinkedList<ICheckIn>();
				// update each one of the check ins
				for (int i = 0; i < count; i++) {
					ICheckIn entity = cursor.getObjectAtPosition(i);
					ICheckIn sanitizedEntity = mSleepTimeCheckInSanitizer
							.sanitizeCheckIn(entity);
					// Identity check, not equals: an entity is queued only when the sanitizer
					// returned another instance for it.
					if (sanitizedEntity != entity) {
						checkInsToUpdate.add(sanitizedEntity);
					}
				}
				// Closed and nulled here so the outer finally has nothing left to do; the rows to
				// write are already held in checkInsToUpdate.
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}

				if (!checkInsToUpdate.isEmpty()) {
					CheckInsDatabaseImpl.UpdateSQLOperation updateOperation = new CheckInsDatabaseImpl.UpdateSQLOperation();
					try {
						database.beginTransaction();
						for (ICheckIn entityToAdd : checkInsToUpdate) {
							ContentValues contentValues = CheckInsDatabaseImpl
									.extractContentValues(entityToAdd);
							// A failing update is logged and skipped inside the loop, so the
							// transaction is still marked successful and the other rows commit.
							try {
								updateOperation.execute(database, contentValues);
							} catch (SQLException sqlEx) {
								Log.e(LOG_TAG,
										"Could not insert record!\n"
												+ contentValues, sqlEx);
							}
						}
						database.setTransactionSuccessful();
					} finally {
						Log.d(LOG_TAG, "database end transaction 2");
						database.endTransaction();
					}

				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		// Dividing the nanosecond difference by 1000000d gives milliseconds, e.g. 2,500,000 ns is
		// logged as 2.5 [ms].
		final long finishedNanoTime = System.nanoTime();
		Log.v(LOG_TAG, "Finished database upgrade from version 1 to 2 in "
				+ ((finishedNanoTime - nanoTime) / 1000000d) + " [ms]");
	}

}
