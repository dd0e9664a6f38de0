/*
 * Copies records from the older version-2 tables into the in-memory lists of a Database, so that
 * the version-3 records are written by one submitChanges call. importTables runs only when the
 * stored database version is below 3.0. It turns off auto-sync, imports workouts (each followed by
 * its exercises), then tracker logs, then custom exercises, and finally submits and disposes. The
 * import methods share the Database passed to them and the Context stored by importTables, which
 * they need for UTC conversion, so they must run only after importTables has set it. Errors while
 * reading workouts or their exercises are logged, and the import continues.
 */
package com.tellalio.android.argus.workoutplan.data;

import android.content.Context;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessCustomExercises;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkout;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutExercise;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.fitness.DataLogFitnessTracker;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;

import java.util.Date;
import java.util.List;

/**
 * Class contain all methods for import 2.0 tables data to Migrate 3.0 tables
 * data
 *
 */
public class ImportData {

    private static final String TAG = "ImportData";

    private Context mContext;

    /**
     * Looks up a column by name, so the reads below do not depend on the column order in the
     * select lists.
     */
    public int cIndex(Cursor c, String v) {

        return c.getColumnIndex(v);
    }

    /**
     * Import to work out exercise table [API3.0] from workouts table [API2.0]
     * check DB_script.txt file for tables
     *
     * @param favoriteUuid uuid of the workout whose exercises are imported
     * @param db Database object
     */
    void importWorkoutsExercise(String favoriteUuid, Database db) {
        Cursor cur = null;
        String query;
        DataFitnessWorkoutExercise dfwe;
        try {

            // Reads only the non-deleted rows (deleted_on=0) of the given workout, ordered by
            // sort_order and then created_on, so exercises are appended in display order.
            query = "select "
                    + "favorite_exercise_id,user_id,fitness_favorite_uuid,exercise_id,created_on,updated_on,deleted_on,sort_order,custom_exericse_uuid,type,"
                    + "h_name,uuid from fitness_favorite_exercises "
                    + "where fitness_favorite_uuid=? and deleted_on=0 order by sort_order,created_on";
            cur = db.getReadableDatabase().rawQuery(query,
                    new String[]{favoriteUuid});

            while (cur.moveToNext()) {
                dfwe = new DataFitnessWorkoutExercise();

                dfwe.uuid = getFormatedText(cur.getString(cIndex(cur, "uuid")));
                dfwe.workoutUuid = getFormatedText(cur.getString(cIndex(cur,
                        "fitness_favorite_uuid")));
                dfwe.type = getFormatedText(cur.getString(cIndex(cur, "type")));
                // Headers are stored with an empty exercise type.
                dfwe.exerciseType = getFormatedText(cur.getString(cIndex(cur,
                        "type")));
                boolean isHeader = dfwe.exerciseType.equalsIgnoreCase("header");

                // A type of "header", in any letter case, is blanked. The custom check below then
                // fails, and header rows take the search-exercise path.
                if (isHeader)
                    dfwe.exerciseType = "";
                // if exercise type is custom
                if (dfwe.exerciseType
                        .equalsIgnoreCase("Custom")) {
                    // Custom exercises are referenced by custom_exericse_uuid and loaded from the
                    // custom-exercise table.
                    dfwe.exerciseId = getFormatedText(cur.getString(cIndex(cur,
                            "custom_exericse_uuid")));
                    dfwe.exercise = new DataFitnessCustomExercises(
                            dfwe.exerciseId, db);
                } else {
                    // For other rows the integer exercise_id is formatted as text and parsed back
                    // to load the exercise. For example, 42 becomes "42", which is then looked up
                    // as 42.
                    dfwe.exerciseId = String.format("%d", cur.getInt(cIndex(
                            cur, "exercise_id")));
                    dfwe.exercise = new DataFitnessSearchExercises(db,
                            Integer.parseInt(dfwe.exerciseId.length() > 0 ? dfwe.exerciseId
                                    : "-1"));
                }

                dfwe.sortOrder = cur.getInt(cIndex(cur, "sort_order"));
                dfwe.hname = getFormatedText(cur.getString(cIndex(cur, "h_name")));

                // Parameter details are generated only when the loaded exercise has none, so the
                // exercise carries them before the defaults are set on the next call.
                if (dfwe.exercise.paramDetails == null)
                    dfwe.exercise.generateParamDetails(db);

                dfwe.setDefaultWorkoutExerciseParams();

                // The record gets no server id and is flagged dirty. Its timestamps keep the old
                // row's values, which are stored as epoch milliseconds.
                dfwe.serverId = "";
                dfwe.createdOn = new Date(cur.getLong(cIndex(cur, "created_on")));
                dfwe.updatedOn = new Date(cur.getLong(cIndex(cur, "updated_on")));
                dfwe.deletedOn = null;
                dfwe.dirty = true;
                // The record is queued on the Database's workout-exercise list rather than written
                // with SQL here.
                db.mDataFitnessWorkoutExercises.add(dfwe);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while importing workout exercises: ", e);
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Import to work out table [API3.0] from workouts table [API2.0] check
     * DB_script.txt file for tables
     *
     * @param db Database object
     */
    void importWorkouts(Database db) {
        Cursor cur = null;
        String query;
        DataFitnessWorkout wp;
        try {

            // Reads the non-deleted favorites ordered by name, and each one becomes a custom
            // workout.
            query = "select "
                    + "favorite_id, user_id, favorite_uuid,favorite_name,created_on, updated_on, deleted_on,server_id from fitness_favorites where  deleted_on=0 order by favorite_name";
            cur = db.getReadableDatabase().rawQuery(query, null);
            while (cur.moveToNext()) {
                wp = new DataFitnessWorkout();

                // Every imported workout gets user id 1, sort order 9999 and type Custom.
                // createdOn keeps the old value, while updatedOn is set to the current time
                // converted to UTC.
                wp.userId = Long.parseLong("1");
                wp.createdOn = new Date(cur.getLong(cIndex(cur, "created_on")));
                wp.uuid = cur.getString(cIndex(cur, "favorite_uuid"));
                wp.workoutName = cur.getString(cIndex(cur, "favorite_name"));
                wp.workoutType = "Custom";
                wp.originatorUuid = "";
                wp.sortOrder = 9999;
                wp.isCircuit = false;
                wp.updatedOn = DateUtils.convertToUTC(new Date(), mContext);
                wp.deletedOn = null;
                db.mDataFitnessWorkouts.add(wp);
                // Each workout's exercises are imported right after it, using the same uuid, so
                // they follow it in the exercise list.
                importWorkoutsExercise(wp.uuid, db);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while importing workouts: ", e);
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Import to work out log table and workout tracker table [API3.0] from
     * tracker table [API2.0] check DB_script.txt file for tables
     *
     * @param db Database object
     */
    void importFitnessLogs(Database db) {
        DataLogFitnessTracker tracker = new DataLogFitnessTracker();
        DataFitnessWorkoutLog worklog = null;
        // The range from epoch 0 to now fetches the whole tracker history.
        List<DataLogFitnessTracker> track = tracker.getHistoryData(new Date(0),
                new Date(), db);

        for (DataLogFitnessTracker data : track) {

            // The time-zone name is derived from the entry's stored time-zone id and is used to
            // format the reading date below.
            data.setTimeZoneMap(DateUtils.getTimeZoneNameFromID(data
                    .getTimeZone()));
            data.readingOnUtc = DateUtils
                    .resetTimeInDate(data.readingOnUtc);

            data.readingOnDate = DateUtils.getFormattedDateString(
                    data.readingOn, "MMM dd, yyyy", data.getTimeZoneMap());
            // An entry with no workout log uuid gets a new log named "Workout (" plus its reading
            // date in MMM dd, yyyy form plus ")". The entry is then linked to that log through its
            // uuid. Entries that already have a log keep it.
            if (data.workoutLogUuid.length() < 1) {
                worklog = new DataFitnessWorkoutLog();
                worklog.uuid = WorkoutPlansManager.getInstance().getUUID();
                worklog.userId = Long.parseLong("1");
                worklog.workoutName = "Workout (" + data.readingOnDate + ")";
                worklog.workout = null;
                worklog.setTimeZone(data.getTimeZone());
                worklog.setTimeZoneMap(data.getTimeZoneMap());

                worklog.workoutUuid = "";

                worklog.createdOn = DateUtils.convertToUTC(new Date(),
                        mContext);
                worklog.readingOn = data.readingOn;
                worklog.readingOnUtc = DateUtils.convertToUTC(
                        data.readingOn, mContext);
                worklog.updatedOn = DateUtils.convertToUTC(new Date(),
                        mContext);
                worklog.deletedOn = null;

                worklog.dirty = true;
                db.mDataFitnessWorkoutLogs.add(worklog);
                data.workoutLogUuid = worklog.uuid;
            }
            // Every tracker entry is flagged dirty and queued, whether it was just linked to a new
            // log or already had one.
            data.dirty = true;
            db.mDataLogFitnessTrackers.add(data);

        }
    }

    /**
     * Import to custom exercise table table [API3.0] from cutom exercise table
     * [API2.0] check DB_script.txt file for tables
     *
     * @param db Database object
     */
    void importCustomExercise(Database db) {
        // import custom exercise
        DataFitnessCustomExercises dustomExercise = new DataFitnessCustomExercises();
        // Every custom exercise read from the database has both createdOn and updatedOn set to the
        // current time in UTC, which replaces its old creation time. It is then flagged dirty and
        // queued.
        List<DataFitnessCustomExercises> customExercises = dustomExercise
                .getCustomExercises(db);
        for (DataFitnessCustomExercises exercises : customExercises) {
            exercises.updatedOn = DateUtils.convertToUTC(new Date(),
                    mContext);
            exercises.createdOn = DateUtils.convertToUTC(new Date(), mContext);
            exercises.dirty = true;
            db.mDataFitnessCustomExerciseses.add(exercises);
        }
    }

    /**
     * Call all methods for importing all data
     *
     * @param context Context
     */
    public void importTables(Context context) {
        // The context must be stored before any import runs, because each one uses it for UTC
        // conversion.
        mContext = context;
        // For a stored version of 3.0 or higher, nothing is imported.
        if (WorkoutPlansPreferences.getInstance().getCurrentDBVersion() < 3.0) {
            Database db = new Database(true);
            try {
                // Auto-sync is switched off while records are queued. Workouts must come first
                // here, because importWorkouts also imports each workout's exercises.
                db.setAutoSync(false);
                // import workouts
                importWorkouts(db);
                // import tracker logs
                importFitnessLogs(db);
                // import cutom exercise
                importCustomExercise(db);
                // submit changes
                db.submitChanges();
            } finally {
                // The Database is disposed even if an import or submitChanges throws.
                db.dispose();
            }
        }
    }

    /**
     * Convert string for null to empty
     *
     * @param str String
     * @return Empty or String
     */
    String getFormatedText(String str) {
        return str == null ? "" : str;
    }

}
