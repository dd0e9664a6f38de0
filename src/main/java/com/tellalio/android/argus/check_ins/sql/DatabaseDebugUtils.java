/*
 * Produces human-readable dumps of SQLite tables for debugging. It reads table names from
 * sqlite_master, then prints every row of each named table through DatabaseUtils. Failures are
 * turned into text in the returned string instead of being thrown.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDebugUtils {

    /**
     * Each table dump is followed by a blank line; if listing the tables fails, the exception
     * message is appended after whatever was already written.
     */
    public static String getAllTablesContentsToString(final SQLiteDatabase db) {
        StringBuilder output = new StringBuilder();
        try {
            List<String> tables = getAllTableNames(db);
            for(String t : tables){
                String table = getTableContentsToString(db, t);
                output.append(table).append("\n\n");
            }
        }catch(Exception e){
            output.append(e.getMessage());
        }
        return output.toString();
    }

    public static String getTableContentsToString(final SQLiteDatabase db, final String tableName) {
        Cursor cursor = null;
        try {
            StringBuilder dumpOutput = new StringBuilder();
            String sql = "SELECT * FROM " + tableName;
            cursor = db.rawQuery(sql, null);
            final int recordsCount = cursor.getCount();
            // The header gives the count and picks singular or plural; with 1 row it ends "with 1
            // record:", and with 3 rows "with 3 records:".
            if (recordsCount == 0) {
                dumpOutput.append(String.format("Table '%s' is empty", tableName));
            } else {
                dumpOutput.append(String
                        .format("Printing table '%s' with %d ", tableName, recordsCount))
                        .append(recordsCount > 1 ? "records" : "record")
                        .append(":");
            }
            // Rows are numbered from 1, so the second of three is prefixed "[2 of 3]: ".
            int currentIndex = 1;
            while (cursor.moveToNext()) {
                dumpOutput.append("\n");
                StringBuilder dump = new StringBuilder();
                DatabaseUtils.dumpCurrentRow(cursor, dump);
                dumpOutput.append(String.format("[%d of %d]: ", currentIndex, recordsCount))
                        .append(dump.toString());
                currentIndex++;
            }

            return dumpOutput.toString();
        } catch (Exception e) {
            // The finally block still closes the cursor when this message is returned.
            return String.format("Attempting to print out contents of table '%s' retrieved from object '%s' failed with an exception: %s", tableName, db, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(getColumnIndex(cursor, columnName));
    }

    /**
     * Turns the -1 that Cursor.getColumnIndex returns for an unknown name into an
     * IllegalArgumentException naming the column.
     */
    private static int getColumnIndex(Cursor cursor, String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            String errorMessage = String.format("Column %s does not exist. ", columnName);
            throw new IllegalArgumentException(errorMessage);
        }
        return columnIndex;
    }

    private static List<String> getAllTableNames(SQLiteDatabase db) {
        List excludedTables = new ArrayList<String>();
        excludedTables.add("sqlite_sequence");
        excludedTables.add("android_metadata");
        List<String> allTables = new ArrayList<String>();
        Cursor cursor = null;
        // Lists every entry of type table in sqlite_master, in the order SQLite returns them.
        String sql = "SELECT name FROM sqlite_master WHERE type='table'";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    String tableName = getString(cursor, "name");
                    allTables.add(tableName);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTables;
    }
}
