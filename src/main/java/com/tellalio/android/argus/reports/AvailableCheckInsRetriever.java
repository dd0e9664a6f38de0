package com.tellalio.android.argus.reports;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.Asserts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class responsible to help retrieve user's available check ins grouped by month and year.
 */
public final class AvailableCheckInsRetriever {

    /**
     * Database table to retrieve check ins from.
     */
    public static final String TABLE = "check_ins";

    /**
     * Column containing report type.
     */
    private static final String TYPE_COLUMN = "type";

    /**
     * Glucose type to display in selector.
     */
    private static final String GLUCOSE_TYPE = "glucose";

    /**
     * Column containing date of check in in milliseconds.
     */
    private static final String TIMESTAMP_COLUMN = "timestamp";

    /**
     * Format parameter to be passed into strftime for obtaining month.
     */
    private static final String MONTH_FORMAT = "%m";

    /**
     * Format parameter to be passed into strftime for obtaining year.
     */
    private static final String YEAR_FORMAT = "%Y";

    /**
     * Gets list of monthsAndYears having glucose check ins.
     *
     * @param db Database to retrieve info from.
     * @param forApp App to get info for.
     * @return List of monthsAndYears having at least 1 check in.
     */
    public List<MonthAndYear> getMonthsWithCheckins(SQLiteDatabase db, App forApp) {
        Asserts.assertNotNull("database", db);
        Asserts.assertNotNull("forApp", forApp);

        List<MonthAndYear> monthsAndYears = new ArrayList<>();

        String query = getQuery();
        Cursor cursor = null;
        try {
            // The type is bound as a parameter. Only glucose check-ins count, whatever forApp is.
            cursor = db.rawQuery(query, new String[] { GLUCOSE_TYPE });

            while (cursor.moveToNext()) {
                // strftime returns zero-padded text such as "03", which parses to 3.
                int month = Integer.parseInt(cursor.getString(0));
                int year = Integer.parseInt(cursor.getString(1));

                // SQL months run from 1 to 12 and are stored one lower. Example: March, read as
                // "03", becomes month 2.
                monthsAndYears.add(new MonthAndYear(month - 1, year));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // GROUP BY guarantees no row order, so the order comes from MonthAndYear's natural
        // ordering.
        Collections.sort(monthsAndYears);
        return monthsAndYears;
    }

    /**
     * Gets query for time stamp grouping.
     *
     * @return Query to get months with check ins.
     */
    private String getQuery() {
        // Yields one row per distinct year and month that has a matching check-in.
        return "SELECT "
                + TextUtils.join(", ", new String[] {
                        getFunction(MONTH_FORMAT) + " AS month",
                        getFunction(YEAR_FORMAT) + " AS year"
                })
                + " FROM " + TABLE + " WHERE " + TYPE_COLUMN + " = ? "
                + " GROUP BY year, month";
    }

    /**
     * Gets formatted strftime function with specified format.
     *
     * @param format Format to get function with.
     * @return Formatted strftime function as string.
     */
    private String getFunction(String format) {
        // The timestamp is divided by 1000 because unixepoch expects seconds. Example:
        // 1700000000000 ms becomes 1700000000 s. 'localtime' assigns a check-in near midnight to
        // the device's local month.
        return String.format("strftime('%s', %s / 1000, 'unixepoch', 'localtime')",
                format, TIMESTAMP_COLUMN);
    }
}
