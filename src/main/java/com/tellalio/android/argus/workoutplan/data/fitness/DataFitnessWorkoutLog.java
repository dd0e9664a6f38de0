/*
 * Persists workout log rows in the fitness_workout_logs SQLite table and turns a log into CheckIn
 * objects for upload. Rows are read through toObject and written through getContentValues, which
 * store dates as epoch milliseconds, the exercise list as JSON, and a missing deletion time as 0.
 * getCheckIns first reloads the parent DataFitnessWorkout from workoutUuid. Program and Freeplay
 * workouts give one workout_log check-in from getCheckIn. Other workout types fetch the log's
 * DataLogFitnessTracker history, group its entries into activities by exercise id, and sum,
 * average and regroup their set values into one check-in per activity. The user's unit preferences
 * in shared preferences only change the text of set values that end up in notes.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.IMigrate;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the BaseDataEntity storage operations for one workout log: range reads, delete all,
 * insert, update and server id lookup. The row is identified three ways: the local primary key
 * fitnessWorkoutLogId, the uuid, and serverId.
 */
public class DataFitnessWorkoutLog extends BaseDataEntity implements IMigrate {
    private static final String LOG_TAG = "DataFitnessWorkoutLog";

    /**
     * Check-in type used by getCheckIn, which getCheckIns returns on its own for Program and
     * Freeplay workouts.
     */
    private static final String TYPE_WORKOUT_LOG = "workout_log";

    /**
     * -1 marks a log that has no row yet; setPrimaryKey and toObject overwrite it.
     */
    public Integer fitnessWorkoutLogId = -1;
    public String uuid = "";
    public Long userId = -1L;
    public String workoutName;
    /**
     * Exercise list kept as JSON in the fitness_workout_json column; toObject replaces JSON that
     * cannot be parsed with an empty list.
     */
    public ArrayList<DataFitnessWorkoutExercise> fitnessWorkout;
    private String timeZone;
    private HashMap<String, Object> timeZoneMap;
    /**
     * Sent as the check-in timestamp by getCheckIns; getContentValues calls getTime on it, so it
     * must be set before insert or update, as must readingOnUtc.
     */
    public Date readingOn;
    public Date readingOnUtc;
    /**
     * createdOn and updatedOn must be non-null before insert or update. In getCheckIns a value of
     * 1 ms or less counts as unset, which leaves exercise start or end times null.
     */
    public Date createdOn;
    public Date updatedOn;
    /**
     * null means not deleted; it is stored as 0 and read back as null when the column holds 0 or
     * less.
     */
    public Date deletedOn;
    public Boolean selected = false;
    /**
     * Starts equal to selected, that is false; emptyFields resets both the same way.
     */
    public Boolean dirty = selected;
    public String serverId;
    public String workoutUuid;
    /**
     * Replaced by a fresh DataFitnessWorkout loaded from workoutUuid each time getCheckIns or
     * getCheckIn runs.
     */
    public DataFitnessWorkout workout;
    /**
     * Optional source of parameter names per exercise id, used when getCheckIns regroups the sets
     * of a workout; when it is absent or returns null, each set's own keys are used instead.
     */
    public IExerciseSourceListener exerciseListener;

    /**
     * Creates an unsaved log with the defaults from emptyFields and null dates.
     */
    public DataFitnessWorkoutLog() {
        emptyFields();
    }

    /**
     * Loads the row with this primary key. The SELECT leaves out fitness_workout_log_id, so
     * toObject does not read that column and the key set here is kept. When no row matches or the
     * query throws, the error is logged and the object keeps its empty defaults with only the key
     * set.
     */
    public DataFitnessWorkoutLog(Database db, Integer fitnessWorkoutLogId) {
        emptyFields();
        this.setPrimaryKey(fitnessWorkoutLogId);
        Cursor c = null;

        try {
            String sql = "Select uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid from fitness_workout_logs where fitness_workout_log_id=?";
            SQLiteDatabase database = db.getReadableDatabase();
            c = database.rawQuery(sql, new String[]{fitnessWorkoutLogId.toString()});
            // Only the first matching row is used.
            if (c.getCount() > 0) {
                c.moveToFirst();
                toObject(c, this);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while get DataFitnessWorkoutLog: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Loads the row whose uuid matches, including its primary key. When none matches, the
     * emptyFields defaults remain, with fitnessWorkoutLogId at -1; query errors are logged, not
     * thrown.
     */
    public DataFitnessWorkoutLog(Database db, String uuid) {
        emptyFields();
        Cursor c = null;

        try {
            String sql = "Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid  from fitness_workout_logs  where uuid=?";
            SQLiteDatabase database = db.getReadableDatabase();
            c = database.rawQuery(sql, new String[]{uuid.toString()});
            if (c.getCount() > 0) {
                c.moveToFirst();
                toObject(c, this);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public IExerciseSourceListener getExerciseListener() {
        return exerciseListener;
    }

    public void setExerciseListener(IExerciseSourceListener exerciseListener) {
        this.exerciseListener = exerciseListener;
    }

    public Integer getFitnessWorkoutLogId() {
        return fitnessWorkoutLogId;
    }

    public void setFitnessWorkoutLogId(Integer fitnessWorkoutLogId) {
        this.fitnessWorkoutLogId = fitnessWorkoutLogId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public HashMap<String, Object> getTimeZoneMap() {
        return timeZoneMap;
    }

    public void setTimeZoneMap(HashMap<String, Object> timeZoneMap) {
        this.timeZoneMap = timeZoneMap;
    }

    public Date getReadingOn() {
        return readingOn;
    }

    public void setReadingOn(Date readingOn) {
        this.readingOn = readingOn;
    }

    public Date getReadingOnUtc() {
        return readingOnUtc;
    }

    public void setReadingOnUtc(Date readingOnUtc) {
        this.readingOnUtc = readingOnUtc;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setDeletedOn(Date deletedOn) {
        this.deletedOn = deletedOn;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getWorkoutUuid() {
        return workoutUuid;
    }

    public void setWorkoutUuid(String workoutUuid) {
        this.workoutUuid = workoutUuid;
    }

    public DataFitnessWorkout getWorkout() {
        return workout;
    }

    public void setWorkout(DataFitnessWorkout workout) {
        this.workout = workout;
    }

    public void setFitnessWorkout(ArrayList<DataFitnessWorkoutExercise> fitnessWorkout) {
        this.fitnessWorkout = fitnessWorkout;
    }

    /**
     * Resets the persisted fields to their no-value defaults: -1 ids, empty strings, a null
     * exercise list, an empty time zone map and a new DataFitnessWorkout. Date fields and the
     * listener are not touched, so on a new object they stay null.
     */
    private void emptyFields() {

        fitnessWorkoutLogId = -1;
        uuid = "";
        userId = -1L;
        selected = false;
        workoutName = "";
        fitnessWorkout = null;
        timeZone = "";
        timeZoneMap = new HashMap<>();
        // dirty copies selected only after selected has been reset, so both start as false.
        dirty = selected;
        workout = new DataFitnessWorkout();
        serverId = "";
        workoutUuid = "";
    }

    //============================ Override methods from BaseDataEntity ====================================
    //region Override methods from BaseDataEntity
    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date startDate, Date endDate, Database db) {
        // Returns the logs whose updated_on lies strictly between the two bounds, ordered by
        // reading_on. The millisecond bounds become doubles and then strings, so a start of 1500
        // ms is bound as "1500.0".
        double fromDate = startDate.getTime();
        double toDate = endDate.getTime();

        ArrayList<DataFitnessWorkoutLog> retValues = new ArrayList<>();
        Cursor c = null;

        try {
            String query = "Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone," +
                    "reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid from fitness_workout_logs " +
                    "where updated_on>? and updated_on<? order by reading_on";
            SQLiteDatabase database = db.getReadableDatabase();
            c = database.rawQuery(query, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});

            // Each row gets a new object; toObject fills its primary key because this query
            // selects that column.
            while (c.moveToNext()) {
                DataFitnessWorkoutLog workoutLog = new DataFitnessWorkoutLog();
                toObject(c, workoutLog);
                retValues.add(workoutLog);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while get data with date range: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // On a query error the rows read so far are returned, which may be none.
        return retValues;
    }

    /**
     * Removes every workout log row, including soft-deleted ones; returns false only when execSQL
     * throws.
     */
    @Override
    public boolean deleteAllData(Database db) {
        String deleteSQL = "delete  from fitness_workout_logs";

        try {
            SQLiteDatabase database = db.getWritableDatabase();
            database.execSQL(deleteSQL);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error occurred while attempting to delete all data from fitness_workout_logs: " + deleteSQL, e);
            return false;
        }

        return true;
    }

    @Override
    public Date getDeletedOn() {
        return deletedOn;
    }

    /**
     * Reads server_id for this object's primary key from the database; with a null database it
     * returns the in-memory serverId instead. A missing row, a NULL column or a query error each
     * give an empty string.
     */
    @Override
    public String getServerId(Database db) {
        String retVal = "";
        if (db == null) {
            return this.serverId;
        }
        Cursor c = null;

        try {
            String sql = "SELECT server_id from fitness_workout_logs where fitness_workout_log_id=?";
            SQLiteDatabase database = db.getReadableDatabase();
            c = database.rawQuery(sql, new String[]{fitnessWorkoutLogId.toString()});
            if (c.getCount() > 0) {
                c.moveToFirst();
                retVal = c.getString(cIndex(c, "server_id"));
                if (retVal == null) {
                    retVal = "";
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while get server ID: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retVal;
    }

    /**
     * Writes this log as a new row. Returns 1 on success and -1 when SQLite reports failure or an
     * exception occurs, for example a null date inside getContentValues. The row id the database
     * picks is not copied back into fitnessWorkoutLogId.
     */
    @Override
    public int insert(Database db) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            if (database.insert("fitness_workout_logs", null, getContentValues()) == -1) {
                return -1;
            }
            return 1;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error occurred while attempting to insert data into fitness_workout_logs", e);
        }
        return -1;
    }

    /**
     * Rewrites the row matching fitnessWorkoutLogId with every column from getContentValues.
     * Returns true once the call completes, whether or not a row matched, and false on an
     * exception.
     */
    @Override
    public boolean update(Database db) {
        try {
            // An empty in-memory serverId is refilled from the stored row first, so writing every
            // column does not blank a server id the database already holds.
            if (this.serverId.length() < 1) {
                this.serverId = getServerId(db);
            }

            SQLiteDatabase database = db.getWritableDatabase();
            database.update("fitness_workout_logs", getContentValues(), "fitness_workout_log_id=?",
                    new String[]{this.getFitnessWorkoutLogId().toString()});
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error occurred while attempting to obtain server ID and update fitness workout logs", e);
        }

        return false;
    }

    @Override
    public void setPrimaryKey(Integer id) {
        this.fitnessWorkoutLogId = id;
    }

    @Override
    public void setUUID(String id) {
        this.uuid = id;
    }
    //endregion

    public void toObject(Cursor c, DataFitnessWorkoutLog workoutLog) {
        // Copies the current cursor row into workoutLog; the cursor must already be on a row. The
        // primary key is read only when the query selected that column, which lets the by-id
        // constructor keep the key it set.
        if (cIndex(c, "fitness_workout_log_id") > -1) {
            workoutLog.setPrimaryKey(c.getInt(cIndex(c, "fitness_workout_log_id")));
        }
        workoutLog.setUUID(c.getString(cIndex(c, "uuid")));
        workoutLog.userId = c.getLong(cIndex(c, "user_id"));
        workoutLog.workoutName = c.getString(cIndex(c, "workout_name"));
        String workoutJson = c.getString(cIndex(c, "fitness_workout_json"));
        // Exercise JSON that cannot be parsed yields an empty list instead of failing the whole
        // row.
        try {
            workoutLog.fitnessWorkout = ObjectMapperProvider.getSharedJsonInstance().readValue(workoutJson, new TypeReference<ArrayList<DataFitnessWorkoutExercise>>() {});
        } catch (IOException e) {
            workoutLog.fitnessWorkout = new ArrayList<>();
        }
        workoutLog.timeZone = c.getString(cIndex(c, "time_zone"));
        // Dates are stored as epoch milliseconds and rebuilt with new Date.
        workoutLog.readingOn = new Date(c.getLong(cIndex(c, "reading_on")));
        workoutLog.readingOnUtc = new Date(c.getLong(cIndex(c, "reading_on_utc")));
        workoutLog.createdOn = new Date(c.getLong(cIndex(c, "created_on")));
        workoutLog.updatedOn = new Date(c.getLong(cIndex(c, "updated_on")));
        // 0 or less means not deleted, matching the 0 that getContentValues writes for a null
        // deletedOn.
        if (c.getLong(cIndex(c, "deleted_on")) <= 0) {
            workoutLog.deletedOn = null;
        } else {
            workoutLog.deletedOn = new Date(c.getLong(cIndex(c, "deleted_on")));
        }
        workoutLog.workoutUuid = c.getString(cIndex(c, "workout_uuid"));
        if (cIndex(c, "server_id") > 0) {
            workoutLog.serverId = c.getString(cIndex(c, "server_id"));
        }
        // serverId becomes an empty string instead of null, because update, getCheckIns and
        // getCheckIn call length() on it.
        if (workoutLog.serverId == null) {
            workoutLog.serverId = "";
        }
    }

    /**
     * Builds the column values for insert and update. The primary key is not included, so update
     * keeps the row id and insert leaves it to the database. readingOn, readingOnUtc, updatedOn
     * and createdOn must be non-null, or getTime throws.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", this.userId);
        values.put("workout_name", this.workoutName);
        // If the exercise list cannot be serialised, fitness_workout_json is left out of the
        // values and the error is only logged.
        try {
            values.put("fitness_workout_json", ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(this.fitnessWorkout));
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "JsonProcessingException : ", e);
        }
        values.put("time_zone", this.timeZone);
        values.put("workout_uuid", this.workoutUuid);
        values.put("reading_on", this.readingOn.getTime());
        values.put("reading_on_utc", this.readingOnUtc.getTime());
        values.put("updated_on", this.updatedOn.getTime());
        // A null deletedOn is stored as 0, which is the value logExistsWithExercises filters on
        // and toObject turns back into null.
        if (deletedOn != null) {
            values.put("deleted_on", this.deletedOn.getTime());
        } else {
            values.put("deleted_on", 0);
        }

        values.put("created_on", this.createdOn.getTime());
        values.put("uuid", this.uuid);
        values.put("server_id", this.serverId);
        return values;
    }

    /**
     * Maps a tracker exercise id to an activity type and subtype using a fixed table that is
     * rebuilt on each call. For example, 181 gives activity/run, and any id not in the table gives
     * activity/workout. Every subtype produced here has a matching entry in
     * activityLogInfoForActivityType.
     */
    private HashMap<String, String> activityTypeForExerciseId(int exerciseId) {
        HashMap<String, String> retVal;
        Map<Integer, HashMap<String, String>> map = new HashMap<>();

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "walking");
        map.put(1663, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "treadmill");
        map.put(184, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "swim");
        map.put(183, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "aerobics");
        map.put(182, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "run");
        map.put(181, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "rowing");
        map.put(180, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "jumpingrope");
        map.put(179, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "eliptical");
        map.put(178, retVal);

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "bike");
        map.put(177, retVal);

        // Ids missing from the table fall through to the generic workout subtype.
        if (map.containsKey(exerciseId)) {
            return map.get(exerciseId);
        }

        retVal = new HashMap<>();
        retVal.put("type", "activity");
        retVal.put("subtype", "workout");
        return retVal;
    }

    /**
     * Returns the aggregation rules for a type-subtype pair. sumParams are added across entries,
     * avgParams are averaged, and keepSet, a one-element list holding true, asks getCheckIns to
     * keep each set. An unknown pair returns null. For example, activity-treadmill sums calories,
     * notes and distance, and averages speed.
     */
    public HashMap<String, List> activityLogInfoForActivityType(String type, String subtype) {
        Map<String, HashMap<String, List>> map = new HashMap<>();

        HashMap<String, List> retVal;

        //activity-walking
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance"));
        map.put("activity-walking", retVal);

        //activity-treadmill
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance"));
        retVal.put("avgParams", Collections.singletonList("speed"));
        map.put("activity-treadmill", retVal);

        //activity-swim
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance", "laps"));
        map.put("activity-swim", retVal);

        //activity-aerobics
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance"));
        map.put("activity-aerobics", retVal);

        //activity-run
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance"));
        map.put("activity-run", retVal);

        //activity-rowing
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance"));
        map.put("activity-rowing", retVal);

        //activity-jumpingrope
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "jumps"));
        map.put("activity-jumpingrope", retVal);

        //activity-eliptical
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes"));
        retVal.put("avgParams", Collections.singletonList("resistance"));
        map.put("activity-eliptical", retVal);

        //activity-bike
        retVal = new HashMap<>();
        retVal.put("sumParams", Arrays.asList("calories", "notes", "distance", "speed"));
        map.put("activity-bike", retVal);

        //activity-workout
        retVal = new HashMap<>();
        // Only the generic workout subtype keeps individual sets; the other subtypes report totals
        // only.
        retVal.put("keepSet", Collections.singletonList(true));
        retVal.put("sumParams", Arrays.asList("calories", "distance"));
        map.put("activity-workout", retVal);

        // The key is built the way getCheckIns builds its grouping key: type and subtype joined by
        // a hyphen.
        return map.get(type + "-" + subtype);
    }

    /**
     * Turns a set value that the exercise does not list as a parameter into text for the notes,
     * using the user's unit preferences from the FB_Pref shared preferences. Weight, distance,
     * elevation and speed get two decimals and a unit. Duration is treated as minutes and
     * formatted as a time. Any other name gets two decimals followed by a space.
     */
    private String stringValueForUnsupportedSetValue(String strValue, String paramName, Database db) {
        String retVal = "";
        SharedPreferences defPreferences = db.getContext().getSharedPreferences("FB_Pref", Context.MODE_PRIVATE);
        // Parsing goes through tryParseFloat, so the value carries float precision.
        double dblValue = new Double(DateUtils.tryParseFloat(strValue));
        if (paramName.equalsIgnoreCase("weight")) {
            // Weight is shown in kilograms only when the preference is kgs, ignoring case; the
            // default lbs and any other value are converted with kilogramsToPounds.
            String weightUnit = defPreferences.getString("wunits", "lbs");
            boolean isMetric = weightUnit.equalsIgnoreCase("kgs");
            dblValue = isMetric ? dblValue : UnitsConversionUtils.kilogramsToPounds(dblValue);
            String unit = isMetric ? "kg" : "lb";
            retVal = String.format("%.2f %s", dblValue, unit);
        } else if (paramName.equalsIgnoreCase("distance")) {
            // The default kms and any unrecognised preference keep the number unchanged with a km
            // suffix.
            String distanceUnit = defPreferences.getString("distanceunits", "kms");
            boolean isMetric = !distanceUnit.equalsIgnoreCase("miles");
            // isMetric is false only when the preference is "miles"; only then is the number run
            // through metersToMiles.
            dblValue = isMetric ? dblValue : UnitsConversionUtils.metersToMiles(dblValue);
            String unit = isMetric ? "km" : "mi";
            retVal = String.format("%.2f %s", dblValue, unit);
        } else if (paramName.equalsIgnoreCase("duration")) {
            // Duration is rounded to whole minutes and turned into milliseconds, so "1.5" becomes
            // 2 minutes, or 120000 ms, formatted as HH:mm:ss. This branch returns at once and
            // skips the positive-value fallback below.
            return DateUtils.getFormatedDateString(new Date(Math.round(dblValue) * 60 * 1000), "HH:mm:ss");
        } else if (paramName.equalsIgnoreCase("elevation")) {
            String elevationUnit = defPreferences.getString("elevationunits", "meter");
            boolean isMetric = !elevationUnit.equalsIgnoreCase("yards");
            // With the yards preference the number is multiplied by the fixed factor, so 100
            // becomes 109.36 with a yd unit; any other preference keeps it with an m unit.
            dblValue = isMetric ? dblValue : dblValue * 1.0936132669448853;
            String unit = isMetric ? "m" : "yd";
            retVal = String.format("%.2f %s", dblValue, unit);
        } else if (paramName.equalsIgnoreCase("speed")) {
            // Speed keeps km/hr unless the preference is mi/hr, ignoring case.
            String speedUnit = defPreferences.getString("speedunits", "km/hr");
            boolean isMetric = !speedUnit.equalsIgnoreCase("mi/hr");
            // 10 becomes 6.21 with the "mph" unit when the preference is "mi/hr".
            dblValue = isMetric ? dblValue : dblValue * 0.6213722222;
            String unit = isMetric ? "km/hr" : "mph";
            retVal = String.format("%.2f %s", dblValue, unit);
        } else {
            // Any other parameter with a positive value is formatted with two decimals and no
            // unit.
            retVal = String.format("%.2f %s", dblValue, "");
        }

        // When the converted number is zero, negative or NaN, the raw text is returned instead, so
        // "0" stays "0" rather than becoming "0.00 kg".
        if (!(dblValue > 0)) {
            retVal = strValue;
        }

        return retVal;
    }

    /**
     * Returns the end time for a tracker entry. When the entry was updated more than 24 hours
     * after it was created, the offset of updatedOn from resetTimeInDate(updatedOn) is added to
     * resetTimeInDate(createdOn). With day starts, an entry created at 10:00 and updated at 14:30
     * two days later therefore ends at 14:30 on its creation day. Otherwise updatedOn is returned
     * unchanged.
     */
    private Date getLogUpdatedOn(DataLogFitnessTracker tracker) {
        long diff = tracker.updatedOn.getTime() - tracker.createdOn.getTime();
        // 24 * 60 * 60 * 1000 is one day in milliseconds; a gap of exactly one day does not
        // trigger the adjustment.
        if (diff > 24 * 60 * 60 * 1000) {
            long tomorrow = tracker.updatedOn.getTime() - DateUtils.resetTimeInDate(tracker.updatedOn).getTime();
            Date createdOnResetTime = DateUtils.resetTimeInDate(tracker.createdOn);
            return new Date(createdOnResetTime.getTime() + tomorrow);
        }
        return tracker.updatedOn;
    }

    /**
     * Builds the check-ins to upload for this log, after reloading the parent workout from
     * workoutUuid. Program and Freeplay workouts give a single workout_log check-in. Other types
     * give one check-in per activity subtype found among the log's tracker entries, in the order
     * each subtype first appears.
     */
    @Override
    public ArrayList<CheckIn> getCheckIns(Database db) {
        workout = new DataFitnessWorkout(this.workoutUuid, db);

        if (workout.workoutType.equalsIgnoreCase("Program") ||
                workout.workoutType.equalsIgnoreCase("Freeplay")) {
            ArrayList<CheckIn> checkIns = new ArrayList<>();
            checkIns.add(getCheckIn(db));
            return checkIns;
        }

        ArrayList<CheckIn> retVal = new ArrayList<>();

        DataLogFitnessTracker pivot = new DataLogFitnessTracker();
        // Tracker entries are fetched by this log's uuid; the loop below walks the list from its
        // last element to its first.
        ArrayList<DataLogFitnessTracker> logEntries = pivot.getHistoryForWorkoutLog(this.uuid, true, db);
        // A creation time of 1 ms or less counts as unset, so no creation date is attached to the
        // first activity.
        boolean logCreated = (this.createdOn != null) && (this.createdOn.getTime() > 1);
        String logServerId = null;
        if (this.serverId.length() > 0) {
            logServerId = this.serverId;
        }

        // A null uuid is replaced by a random one so the first activity still has a remote id.
        String remoteId = this.uuid;
        if (remoteId == null) {
            remoteId = UUID.randomUUID().toString();
        }

        Date uploadType = null;
        if (logCreated) {
            uploadType = this.createdOn;
        }

        // sorted holds one entry per type-subtype key, and order records the keys as first seen,
        // because HashMap iteration order is not defined.
        HashMap<String, HashMap> sorted = new HashMap<>();
        ArrayList<String> order = new ArrayList<>();

        //need to parse the exercises to activities
        for (int i = logEntries.size() - 1; i >= 0; i--) {
            DataLogFitnessTracker exercise = logEntries.get(i);

            // Entries whose deletedOn has a calendar year above zero are left out of every
            // activity.
            if (exercise.deletedOn != null) {
                Calendar deletedOnCal = Calendar.getInstance();
                deletedOnCal.setTime(exercise.deletedOn);
                if (deletedOnCal.get(Calendar.YEAR) > 0) {
                    continue;
                }
            }

            // For example, entries with exercise ids 181 and 177 land under activity-run and
            // activity-bike, and any unlisted id lands under activity-workout.
            HashMap<String, String> activityType = activityTypeForExerciseId(exercise.exerciseId);
            String key = activityType.get("type") + "-" + activityType.get("subtype");

            HashMap<String, Object> currentActivityEntry = sorted.get(key);
            if (currentActivityEntry == null) {
                currentActivityEntry = new HashMap<>();
                currentActivityEntry.put("type", activityType.get("type"));
                currentActivityEntry.put("subtype", activityType.get("subtype"));

                if (logServerId != null) {
                    currentActivityEntry.put("serverId", logServerId);
                }

                if (uploadType != null) {
                    currentActivityEntry.put("logCreateDate", uploadType);
                }

                // only the first activity keeps the log's own remote id, server id and creation date
                currentActivityEntry.put("remoteId", remoteId);
                currentActivityEntry.put("exerciseLogs", new ArrayList<DataLogFitnessTracker>());

                sorted.put(key, currentActivityEntry);
                order.add(key);

                // Resetting these after each new group is what keeps the log's identity on the
                // first group; every later group becomes its own check-in and so needs its own
                // random remote id.
                remoteId = UUID.randomUUID().toString();
                logServerId = null;
                uploadType = null;
            }

            // The exerciseLogs list is changed in place; the put stores the same list back.
            ArrayList<DataLogFitnessTracker> newLogList = (ArrayList<DataLogFitnessTracker>) currentActivityEntry.get("exerciseLogs");
            if (newLogList != null) {
                newLogList.add(exercise);
                currentActivityEntry.put("exerciseLogs", newLogList);
            }
        }

        // Each group becomes one CheckIn; the workout properties set below are the same on every
        // check-in of this log.
        for (String key : order) {
            HashMap<String, Object> item = sorted.get(key);
            String type = item.get("type").toString();
            String subtype = item.get("subtype").toString();

            CheckIn checkIn = new CheckIn(type, subtype);
            checkIn.setProperty("remoteid", item.get("remoteId"));
            checkIn.setProperty("alldata", Boolean.TRUE);

            // Only the first group can carry the log's server id, which becomes the check-in id.
            if (item.containsKey("serverId")) {
                checkIn.setId(item.get("serverId").toString());
            }

            //set custom properties
            if (workout.serverId.length() > 0) {
                // A workout with a server id is referenced by it; otherwise its local
                // fitnessWorkoutId is sent as text.
                checkIn.setProperty("workout_id", workout.serverId);
            } else {
                checkIn.setProperty("workout_id", workout.fitnessWorkoutId.toString());
            }
            checkIn.setProperty("workout_name", workout.workoutName);
            checkIn.setProperty("workout_uuid", workout.uuid);
            checkIn.setProperty("workout_remoteid", workout.uuid);
            checkIn.setProperty("workout_type", workout.workoutType);

            ArrayList<HashMap> exercises = new ArrayList<>();
            HashMap<String, HashMap<String, Object>> sortedExercises = new HashMap<>();
            // logInfo is not null here, since every key produced by activityTypeForExerciseId has
            // rules.
            HashMap<String, List> logInfo = activityLogInfoForActivityType(type, subtype);
            // These maps are keyed by parameter name and collect values across all entries of this
            // group.
            HashMap<String, Double> sumValues = new HashMap<>();
            HashMap<String, Double> avgValues = new HashMap<>();
            HashMap<String, Integer> avgCount = new HashMap<>();

            // startDate begins as the log's creation date, which only the first group carries.
            Date startDate = null;
            if (item.containsKey("logCreateDate")) {
                startDate = (Date) item.get("logCreateDate");
            }
            // checkInStartDate and endDate are each fixed by the first entry that supplies them;
            // duration adds up seconds over all entries.
            Date checkInStartDate = null;
            Date endDate = null;
            double duration = 0;
            //need to calculate sum and avg values
            if (item.containsKey("exerciseLogs")) {
                ArrayList<DataLogFitnessTracker> exerciseLogs = (ArrayList<DataLogFitnessTracker>) item.get("exerciseLogs");
                for (DataLogFitnessTracker trackerLog : exerciseLogs) {
                    // These depend only on this log, not on the entry; a log without real creation
                    // or update times leaves every exercise start or end null.
                    boolean workoutCreated = (this.createdOn != null) && (this.createdOn.getTime() > 1);
                    boolean workoutUpdated = (this.updatedOn != null) && (this.updatedOn.getTime() > 1);
                    HashMap<String, Object> map = trackerLog.getMapRepresentation();
                    HashMap<String, Object> setValues = (HashMap<String, Object>) map.get("sets");
                    List<String> exerciseParamNames = new ArrayList<>();
                    // The listener's list is used when it returns one; either way, names are later
                    // kept only if the set has them.
                    if (this.exerciseListener != null) {
                        List<String> params = this.exerciseListener.getExerciseParameters(trackerLog.exerciseId);
                        if (params != null) {
                            exerciseParamNames = params;
                        } else {
                            exerciseParamNames.addAll(setValues.keySet());
                        }
                    }
                    else {
                        exerciseParamNames.addAll(setValues.keySet());
                    }

                    Date exerciseStartDate = workoutCreated ? trackerLog.createdOn : null;
                    Date exerciseEndDate = workoutUpdated ? getLogUpdatedOn(trackerLog) : null;

                    // The entry's own creation time replaces startDate whenever either of them is
                    // missing; otherwise the end of the previous entry carries over as the start.
                    if (startDate == null || exerciseStartDate == null) {
                        startDate = exerciseStartDate;
                    }
                    // Durations are in seconds and default to 1 when nothing better is known.
                    Double finalDuration = 1.0;
                    if (setValues.containsKey("duration")) {
                        // A duration set value is in minutes: "5" gives 300 seconds, and with an
                        // end time T the start becomes T minus 300000 ms. Without an end time the
                        // start is cleared.
                        finalDuration = logValueForSetValue(setValues.get("duration").toString(), "duration");
                        if (exerciseEndDate != null) {
                            startDate = new Date(exerciseEndDate.getTime() - finalDuration.longValue() * 1000);
                        } else {
                            startDate = null;
                        }
                    } else if (startDate != null && exerciseEndDate != null) {
                        // Without a duration, the gap from start to end is used, so a gap of 90000
                        // ms gives 90 seconds.
                        double diff = exerciseEndDate.getTime() - startDate.getTime();
                        finalDuration = diff / 1000;
                    }

                    if (logInfo.containsKey("sumParams")) {
                        // Only positive values are added, and the running sum passes through
                        // float. For example, distances "1.5" and "2" sum to 3.5.
                        for (String paramName : (List<String>) logInfo.get("sumParams")) {
                            if (setValues.containsKey(paramName)) {
                                String strValue = setValues.get(paramName).toString();
                                Double curSum = sumValues.get(paramName);
                                if (curSum == null) {
                                    curSum = 0.0;
                                }
                                if (DateUtils.tryParseFloat(strValue) > 0) {
                                    sumValues.put(paramName, new Double(curSum.floatValue() + DateUtils.tryParseFloat(strValue)));
                                }
                            }
                        }
                    }

                    if (logInfo.containsKey("avgParams")) {
                        for (String paramName : (List<String>) logInfo.get("avgParams")) {
                            if (setValues.containsKey(paramName)) {
                                String strValue = setValues.get(paramName).toString();
                                Double curAvg = avgValues.get(paramName);
                                if (curAvg == null) {
                                    curAvg = 0.0;
                                }
                                if (DateUtils.tryParseFloat(strValue) > 0) {
                                    avgValues.put(paramName, new Double(curAvg.floatValue() + DateUtils.tryParseFloat(strValue)));
                                }
                                // The count grows for every entry that has the parameter, even
                                // when its value is not positive, so speeds "6" and "0" average to
                                // 3.
                                int count = avgCount.containsKey(paramName) ? avgCount.get(paramName) : 0;
                                count += 1;
                                avgCount.put(paramName, count);
                            }
                        }
                    }

                    HashMap<String, Object> individualSet = new HashMap<>();

                    // Only groups whose rules set keepSet, which is the generic workout group,
                    // keep each set; other groups contribute totals only.
                    if (logInfo.containsKey("keepSet") && ((Boolean) logInfo.get("keepSet").get(0)).booleanValue()) {
                        String leftoverString = "";
                        String notes = "";
                        if (setValues.containsKey("notes")) {
                            notes = setValues.get("notes").toString();
                        }

                        // Each listed parameter, with repetition renamed to reps, is moved from
                        // the set into individualSet after unit conversion; a listed name that the
                        // set lacks is skipped.
                        for (String paramName : exerciseParamNames) {
                            paramName = oldParamName(paramName);
                            if (setValues.containsKey(paramName)) {
                                individualSet.put(paramName, logValueForSetValue(setValues.get(paramName).toString(), paramName));
                                // Removing matched keys leaves only the unlisted ones for the
                                // notes text built below.
                                setValues.remove(paramName);
                            }
                        }

                        // Notes are removed so they are not formatted again as a leftover value.
                        setValues.remove("notes");

                        // Each remaining key becomes "name:text,", using the user's units; for
                        // example, a weight of "70" gives "weight:70.00 kg," when the weight
                        // preference is kgs. Keys whose text comes out empty are skipped.
                        for (String key3 : setValues.keySet()) {
                            String newNotes = stringValueForUnsupportedSetValue(setValues.get(key3).toString(), key3, db);
                            if (newNotes.length() > 0) {
                                leftoverString += key3 + ":" + newNotes + ",";
                            }
                        }
                        // Leftover text is appended to existing notes; when the set has no
                        // notes of its own, the leftover string becomes the notes.
                        if (leftoverString.length() > 0) {
                            if (notes.length() > 0) {
                                notes += "\n" + leftoverString;
                            } else {
                                notes = leftoverString;
                            }
                        }
                        if (notes.length() > 0) {
                            individualSet.put("notes", notes);
                        }

                        String currentExerciseKey;
                        // Custom exercises are grouped by their custom uuid and built-in ones by
                        // exercise id, so repeated sets of one exercise collect under a single
                        // entry.
                        if (trackerLog.exerciseType.equalsIgnoreCase("custom")) {
                            currentExerciseKey = trackerLog.customExericseUuid;
                        } else {
                            currentExerciseKey = trackerLog.exerciseId.toString();
                        }

                        if (sortedExercises.containsKey(currentExerciseKey)) {
                            HashMap<String, Object> currentExercise = sortedExercises.get(currentExerciseKey);
                            ArrayList<HashMap> sets;

                            if (currentExercise.containsKey("sets")) {
                                sets = (ArrayList<HashMap>) currentExercise.get("sets");
                            } else {
                                sets = new ArrayList<>();
                            }
                            sets.add(individualSet);
                            currentExercise.put("sets", sets);
                        } else {
                            // The first set of an exercise copies the tracker's map and replaces
                            // its sets value with a list, which later sets of that exercise
                            // extend.
                            HashMap<String, Object> currentExercise = new HashMap<>(map);

                            ArrayList<HashMap> sets = new ArrayList<>();
                            sets.add(individualSet);
                            currentExercise.put("sets", sets);
                            sortedExercises.put(currentExerciseKey, currentExercise);
                            exercises.add(currentExercise);
                        }
                    }

                    // The check-in starts one second before the first known exercise start.
                    if (startDate != null && checkInStartDate == null) {
                        checkInStartDate = new Date(startDate.getTime() - 1000);
                    }

                    // The check-in ends one second before the end of the first entry that has one.
                    if (exerciseEndDate != null && endDate == null) {
                        endDate = new Date(exerciseEndDate.getTime() - 1000);
                    }

                    // duration adds the seconds of every entry, giving the active time.
                    duration += finalDuration;
                    // the next exercise starts where this one ended
                    startDate = exerciseEndDate;
                }
            }

            // Sums are converted once more by logValueForSetValue, so a distance total of 3.5 is
            // sent as 3500, a duration total is multiplied by 60, and notes is renamed to note.
            for (String paramName : sumValues.keySet()) {
                double value = sumValues.get(paramName);
                value = logValueForSetValue("" + value, paramName);
                checkIn.setProperty(checkInParameterName(paramName), value);
            }

            // Averages divide by the number of entries that had the parameter, then are converted
            // like sums.
            for (String paramName : avgValues.keySet()) {
                int count = avgCount.get(paramName);
                Double value = avgValues.get(paramName);
                value = value / count;
                value = logValueForSetValue("" + value, paramName);
                checkIn.setProperty(checkInParameterName(paramName), value);
            }

            // The exercises property is only set for groups that kept their sets.
            if (exercises.size() > 0) {
                checkIn.setProperty("exercises", (Object) exercises);
            }

            // With a start but no end, the check-in spans one second and reports a duration of 60;
            // with both, the duration is their gap in seconds. Without a start, no times are set.
            if (checkInStartDate != null) {
                checkIn.setStart(checkInStartDate.getTime());
                if (endDate != null) {
                    checkIn.setEnd(endDate.getTime());
                    checkIn.setDuration(new Double((endDate.getTime() - checkInStartDate.getTime()) / 1000.0));
                } else {
                    checkIn.setEnd(checkInStartDate.getTime() + 1000);
                    checkIn.setDuration(60.0);
                }
            }
            // Active duration is at least 1 second, even when no entry supplied a time.
            checkIn.setActiveDuration(Math.max(1, duration));

            // adjusting correct time_zone
            HashMap<String, Object> timeZoneMap = DateUtils.getTimeZoneValue(this.timeZone);
            try {
                checkIn.setProperty("timezone_id", ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(timeZoneMap));
            } catch (JsonProcessingException e) {
                android.util.Log.w(LOG_TAG, "Could not serialize timeZoneMap!", e);
            }
            // timestamp is the log's reading time, so readingOn must be set here.
            checkIn.setProperty("timestamp", readingOn.getTime());
            // A deleted log marks every check-in built from it as deleted.
            if (deletedOn != null) {
                Calendar deletedOnCal = Calendar.getInstance();
                deletedOnCal.setTime(deletedOn);
                if (deletedOnCal.get(Calendar.YEAR) > 0) {
                    checkIn.setProperty("deleted", Boolean.TRUE);
                }
            }

            retVal.add(checkIn);
        }

        return retVal;
    }

    /**
     * Renames notes to note for check-in properties; other names pass through unchanged.
     */
    private String checkInParameterName(String paramName) {
        if (paramName.equalsIgnoreCase("notes")) {
            return "note";
        }
        return paramName;
    }

    /**
     * Renames repetition to reps, so that name is what gets looked up in the set; other names pass
     * through unchanged.
     */
    private String oldParamName(String currentParam) {
        if (currentParam.equalsIgnoreCase("repetition")) {
            return "reps";
        }
        return currentParam;
    }

    /**
     * Converts a textual set value into the number sent in check-ins. Duration minutes are
     * multiplied by 60, so "2.5" gives 150, and distance by 1000, so "1.2" gives about 1200. Other
     * parameters pass through as parsed floats.
     */
    private double logValueForSetValue(String strValue, String paramName) {
        double retVal;

        if (paramName.equalsIgnoreCase("duration")) {
            float dblVal = DateUtils.tryParseFloat(strValue);
            retVal = dblVal * 60.0;
        } else if (paramName.equalsIgnoreCase("distance")) {
            float dblVal = DateUtils.tryParseFloat(strValue);
            retVal = dblVal * 1000.0;
        } else {
            float dblVal = DateUtils.tryParseFloat(strValue);
            retVal = new Double(dblVal);
        }
        return retVal;
    }

    /**
     * Builds a single workout_log check-in that carries the whole log: identity, workout name and
     * image, the exercise history as maps, the time zone and a deletion flag. getCheckIns returns
     * it for Program and Freeplay workouts.
     */
    public CheckIn getCheckIn(Database db) {
        CheckIn checkIn = new CheckIn(TYPE_WORKOUT_LOG);

        checkIn.setProperty("type", TYPE_WORKOUT_LOG);

        String queryUuid = this.uuid;
        checkIn.setProperty("remoteid", queryUuid);
        checkIn.setProperty("alldata", Boolean.TRUE);

        // The server id is sent as an id property only when it is known.
        if (this.serverId.length() > 0) {
            checkIn.setProperty("id", this.serverId);
        }
        checkIn.setProperty("workout_name", this.workoutName);
        checkIn.setProperty("workout_uuid", this.workoutUuid);

        //get workout for image url
        workout = new DataFitnessWorkout(this.workoutUuid, db);
        // An empty workoutJson skips parsing; when the JSON has no workout_image_url the property
        // is left out, and a parse error is only logged.
        if (workout.workoutJson.length() > 0) {
            try {
                JsonNode hashMap = ObjectMapperProvider.getSharedJsonInstance().readTree(workout.workoutJson);
                if (hashMap.has("workout_image_url")) {
                    checkIn.setProperty("workout_image_url", hashMap.get("workout_image_url").asText(""));
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException while setting property in checkin: ", e);
            }
        }

        String queryUuidExercise = this.uuid;
        DataLogFitnessTracker pivot = new DataLogFitnessTracker();
        // Tracker history is fetched with the same flag as getCheckIns, and each entry's map is
        // passed to getFitnessWorkout, which trims it to a fixed set of keys.
        ArrayList<DataLogFitnessTracker> exercises = pivot.getHistoryForWorkoutLog(queryUuidExercise, true, db);
        ArrayList<HashMap<String, Object>> log = new ArrayList<>();

        for (DataLogFitnessTracker exercise : exercises) {
            log.add(exercise.getMapRepresentation());
        }
        HashMap<String, Object> exerciseLogsExtra = new HashMap<>();
        exerciseLogsExtra.put("exercise_logs", log);
        exerciseLogsExtra.put("workout_description", workout.workoutDescription);

        checkIn.setProperty("fitness_workout_json", getFitnessWorkout(exerciseLogsExtra));
        HashMap<String, Object> timeZoneMap = DateUtils.getTimeZoneValue(this.timeZone);
        try {
            checkIn.setProperty("timezone_id", ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(timeZoneMap));
        } catch (JsonProcessingException e) {
            Log.w(LOG_TAG, "Could not serialize timeZoneMap!", e);
        }
        // The check-in is flagged as deleted only when deletedOn has a calendar year above zero.
        if (deletedOn != null) {
            Calendar deletedOnCal = Calendar.getInstance();
            deletedOnCal.setTime(deletedOn);
            if (deletedOnCal.get(Calendar.YEAR) > 0) {
                checkIn.setProperty("deleted", Boolean.TRUE);
            }
        }

        return checkIn;
    }

    /**
     * Copies each map in the exercise_logs list of logs into a new map with a fixed set of keys,
     * so other keys of a tracker map are not sent. id and deleted are copied only when present;
     * the other keys are copied even when missing, as null. Returns an empty map when
     * exercise_logs is absent or when any step throws, since results are stored only after the
     * loop.
     */
    public HashMap<String, Object> getFitnessWorkout(HashMap logs) {
        List<HashMap<String, Object>> newLogs = new ArrayList<>();
        HashMap<String, Object> retVal = new HashMap<>();

        try {
            ArrayList<HashMap<String, Object>> old_logs = (ArrayList<HashMap<String, Object>>) logs.get("exercise_logs");
            if (old_logs != null) {
                for (int i = 0; i < old_logs.size(); i++) {
                    HashMap<String, Object> old_log = old_logs.get(i);
                    HashMap<String, Object> new_log = new HashMap<>();
                    new_log.put("type", old_log.get("type"));
                    new_log.put("remoteid", old_log.get("remoteid"));
                    if (old_log.containsKey("id")) {
                        new_log.put("id", old_log.get("id"));
                    }
                    new_log.put("exercise_id", old_log.get("exercise_id"));
                    new_log.put("exercise_type", old_log.get("exercise_type"));
                    new_log.put("custom_exercise_uuid", old_log.get("custom_exercise_uuid"));
                    new_log.put("exercise_name", old_log.get("exercise_name"));
                    new_log.put("exercise_params", old_log.get("exercise_params"));
                    new_log.put("values", old_log.get("values"));
                    new_log.put("notes", old_log.get("notes"));

                    new_log.put("workout_log_uuid", old_log.get("workout_log_uuid"));
                    new_log.put("user_id", old_log.get("user_id"));
                    new_log.put("timezone", old_log.get("timezone"));
                    new_log.put("timezone_id", old_log.get("timezone_id"));

                    new_log.put("timestamp", old_log.get("timestamp"));
                    if (old_log.containsKey("deleted")) {
                        new_log.put("deleted", old_log.get("deleted"));
                    }
                    newLogs.add(new_log);
                }

                retVal.put("exercise_logs", newLogs);
                retVal.put("workout_description", logs.get("workout_description"));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception - getFitnessWorkout", e);
        }

        return retVal;
    }

    /**
     * Tells whether the most recently updated non-deleted log of the given workout has any tracker
     * entries. Only that newest row is checked, so an older log with entries does not count;
     * errors give false.
     */
    public boolean logExistsWithExercises(String workoutUuid, Database db) {
        boolean retVal = false;
        Cursor c = null;

        try {
            String query = "Select fitness_workout_log_id,uuid,user_id,workout_name,fitness_workout_json,time_zone," +
                    "reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid " +
                    " from fitness_workout_logs " +
                    " where workout_uuid=? and deleted_on=0 order by updated_on desc";

            SQLiteDatabase database = db.getReadableDatabase();
            c = database.rawQuery(query, new String[]{workoutUuid});

            if (c.getCount() > 0) {
                c.moveToFirst();
                String queryUuidExercise = c.getString(cIndex(c, "uuid"));
                DataLogFitnessTracker pivot = new DataLogFitnessTracker();
                // Unlike the check-in paths, the history here is fetched with false as the flag.
                ArrayList<DataLogFitnessTracker> exercises = pivot.getHistoryForWorkoutLog(queryUuidExercise, false, db);
                if (exercises.size() > 0) {
                    retVal = true;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exceptions :", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retVal;
    }

    /**
     * Implemented by callers that know an exercise's parameter names. getCheckIns uses the list to
     * decide which set values stay structured and which go into the notes.
     */
    public interface IExerciseSourceListener {
        List<String> getExerciseParameters(int exerciseId);
    }
}
