/*
 * Builds the app's local database from SQL scripts stored in the assets folder under DB_Scripts,
 * read as UTF-8 with one statement per line. The public entry point, generateDBTables, runs the
 * drop script, then the schema script, then counts the rows in cbc_params and loads the
 * master-data scripts only when that table is empty. Each step creates its own Database object and
 * disposes it before returning, so no connection is shared between steps.
 */
package com.tellalio.android.argus.workoutplan.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DatabaseScript {

    private static final String TAG = "DatabaseScript";

    private final Context myContext;

    public DatabaseScript(Context context) {
        this.myContext = context;
    }

    /**
     * Returns the number of rows in cbc_params, which generateDBTables uses to tell whether master
     * data is already present. Any exception, for example when the table does not exist, is logged
     * and leaves the count at 0, so the master data is then loaded.
     */
    private int checkMasterData() {
        int count = 0;
        Database db = new Database();
        Cursor c = null;
        try {

            c = db
                    .getReadableDatabase()
                    .query("cbc_params",
                            new String[]{"param_id as _id"}, null, null,
                            null, null, null);
            count = c.getCount();
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
        } finally {
            db.dispose();
            if (c != null)
                c.close();
        }
        return count;
    }

    /**
     * Runs every line of each listed asset script inside one write transaction. A failure in any
     * file skips setTransactionSuccessful, so endTransaction rolls back the statements from all
     * files together rather than just the file that failed.
     */
    private void insertMasterData() {

        // The scripts run in the order listed here, each read from DB_Scripts/<name>.txt.
        String[] fileNames = {"cbc_params", "fitness_body_part",
                "fitness_categories", "fitness_category_body_part",
                "fitness_exercises", "fitness_workout_exercises",
                "fitness_workout", "foods_brand_name", "foods_common",
                "foods_restaurant", "param_details", "tags",
                "health_trackers", "fitness_exercise_muscle", "fitness_videos",
                "fitness_equipment"};

        Database db = new Database();
        try {
            db.getWritableDatabase().beginTransaction();

            for (String file : fileNames) {

                InputStream is = myContext.getAssets().open(
                        "DB_Scripts/" + file + ".txt");
                InputStreamReader streamReader = new InputStreamReader(is,
                        "UTF-8");
                try {
                    BufferedReader reader = new BufferedReader(streamReader);
                    String sCurrentLine;
                    while ((sCurrentLine = reader.readLine()) != null) {
                        // Lines of five characters or fewer, such as blank lines, are skipped. Any
                        // longer line is executed as one complete statement, so a statement cannot
                        // span several lines.
                        if (sCurrentLine.length() > 5) {
                            db.getWritableDatabase().execSQL(sCurrentLine);
                        }
                    }
                } finally {
                    FileUtils.quietCloseReader(streamReader);
                }
            }

            db.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error while inserting master data: ", e);
        } finally {
            com.tellalio.android.argus.utils.Log.d(TAG, "database end transaction");

            // This runs in finally, so the transaction is always closed. It commits only if
            // setTransactionSuccessful was reached; otherwise everything is undone.
            db.getWritableDatabase().endTransaction();
            db.dispose();
        }

    }

    /**
     * Picks the drop script from the stored database version: a version below 3.0, such as 2.0,
     * uses drop_tables_3_0.txt, and anything else uses drop_tables.txt. Each statement runs on its
     * own, and a failing one is logged and skipped, so one missing table does not stop the rest.
     */
    private void dropTables() {

        String sourcePath = "DB_Scripts/drop_tables.txt";
        if (WorkoutPlansPreferences.getInstance().getCurrentDBVersion() < 3.0)
            sourcePath = "DB_Scripts/drop_tables_3_0.txt";

        Database db = new Database();
        InputStreamReader streamReader = null;
        try {
            InputStream is = myContext.getAssets().open(sourcePath);
            streamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(streamReader);
            String sCurrentLine;
            while ((sCurrentLine = reader.readLine()) != null) {

                try {
                    db.getWritableDatabase().execSQL(sCurrentLine);
                } catch (Exception e) {
                    Log.e(TAG, "Error while droping table: ", e);
                }
            }

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException while droping table", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException while droping table", e);
        } finally {
            FileUtils.quietCloseReader(streamReader);
            db.dispose();
        }

    }

    /**
     * Drops the tables first and then creates them. A failing statement is logged and the loop
     * moves on, so the schema can end up only partly created without any error reaching the
     * caller.
     */
    private void createDatabaseTables() {
        dropTables();
        Database db = new Database();
        try {
            InputStreamReader streamReader = null;
            try {
                InputStream is = myContext.getAssets().open(
                        "DB_Scripts/DB_script.txt");
                streamReader = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(streamReader);
                String sCurrentLine;
                while ((sCurrentLine = reader.readLine()) != null) {
                    try {
                        db.getWritableDatabase().execSQL(sCurrentLine);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating Database tables: ", e);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG,
                        "UnsupportedEncodingException while creating Database tables:",
                        e);
            } catch (IOException e) {
                Log.e(TAG, "IOException while creating Database tables:", e);
            } finally {
                FileUtils.quietCloseReader(streamReader);
            }
        } finally {
            db.dispose();
        }

    }

    /**
     * The tables are rebuilt on every call, but master data is inserted only when cbc_params is
     * empty. For example, a count of 0 triggers insertMasterData, while a count of 120 skips it.
     */
    public void generateDBTables() {
        createDatabaseTables();
        if (checkMasterData() < 1)
            insertMasterData();
    }

}
