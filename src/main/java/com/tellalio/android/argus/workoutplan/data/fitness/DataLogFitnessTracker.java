/*
 * Maps rows of the log_fitness_tracker table to exercise log objects and back to ContentValues for
 * insert and update. Every read path (the reading_on range query, the workout log query, the key
 * and uuid constructors, and the updated_on range used for sync) fills an object with toObject. It
 * then attaches an exercise definition: DataFitnessCustomExercises when exercise_type equals
 * "Custom" in any case, otherwise DataFitnessSearchExercises looked up by exerciseId. The list
 * readers also spread the pipe-separated fitness_values over that exercise's paramDetails by
 * position, marking empty values "-1". getMapRepresentation turns a loaded entry into a key/value
 * map with sets, timezone and deleted flag.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.IDataSync;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One exercise log entry, persisted through the BaseDataEntity and IDataSync contracts; the
 * sync-facing overrides are insert, update, getDataWithDateRange, deleteAllData, getDeletedOn and
 * getServerId.
 */
public class DataLogFitnessTracker extends BaseDataEntity implements IDataSync
{
    private static final String TAG = DataLogFitnessTracker.class.getSimpleName();

    /**
     * Written as the "type" entry of every map built by getMapRepresentation.
     */
    public static final String TYPE_EXERCISE_LOG = "exercise_log";;

    /**
     * Stays -1 until toObject reads a log_fitness_id column or setPrimaryKey is called; update
     * uses it as the only row filter.
     */
    public Integer logFitnessId = -1;
    public String uuid = "";
    public Long userId = (long) -1;
    public Integer exerciseId;
    /**
     * Pipe-separated parameter values as stored in fitness_values; the value at position i belongs
     * to the exercise's paramDetails entry i.
     */
    public String values;
    public String notes;
    /**
     * Stored in the time_zone column; the separate timeZoneMap is not written by getContentValues
     * and is only read by getMapRepresentation.
     */
    private String timeZone;
    private HashMap<String, Object> timeZoneMap;
    /**
     * Persisted as epoch milliseconds in reading_on; getHistoryData filters on it, both list
     * queries sort on it and getMapRepresentation sends it as "timestamp".
     */
    public Date readingOn;
    public Date readingOnUtc;
    public Date createdOn;
    public Date updatedOn;
    /**
     * Null means not deleted; getContentValues stores null as 0, which is the value the
     * deleted_on=0 filters look for.
     */
    public Date deletedOn;
    public String customExericseUuid;
    /**
     * A case-insensitive match on "Custom" selects the custom exercise loaded by
     * customExericseUuid; any other value, including empty, uses exerciseId.
     */
    public String exerciseType;
    public Boolean selected = false;
    public Boolean dirty = false;
    /**
     * Replaced on each read with the exercise looked up for this entry; its paramDetails receive
     * the logged values.
     */
    public DataFitnessExercise exercise;
    /**
     * Empty means the entry has no server id, and getMapRepresentation then leaves out the "id"
     * key.
     */
    public String serverId;
    public String workoutLogUuid;
    public String readingOnDate;

    /**
     * Returns the held map itself, so changes by the caller affect later getMapRepresentation
     * output.
     */
    public HashMap<String, Object> getTimeZoneMap() {
        return timeZoneMap;
    }

    public void setTimeZoneMap(HashMap<String, Object> timeZoneMap) {
        this.timeZoneMap = timeZoneMap;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return The non-deleted logs read within the given range, ordered by exercise and then by most recent reading first
     */
    public ArrayList<DataLogFitnessTracker> getHistoryData(Date startTime, Date endTime, Database database)
    {

        Cursor cursor = null;
        double startTimeInterval = startTime.getTime();
        double endTimeInterval = endTime.getTime();
        ArrayList<DataLogFitnessTracker> array = new ArrayList<>();

        try
        {
            // Both reading_on bounds are inclusive and soft-deleted rows are excluded; ordering by
            // custom uuid and exercise id keeps the entries of one exercise together, newest first
            // within it.
            cursor = database.getReadableDatabase().rawQuery("Select log_fitness_id,uuid,user_id,exercise_id" +
                                                     ",fitness_values,notes,time_zone,reading_on,reading_on_utc" +
                                                     ",created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,server_id,workout_log_uuid,reading_on_date " +
                                                     "from log_fitness_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 " +
                                                     "order by custom_exericse_uuid,exercise_id,reading_on desc",
                                                     new String[]{String.valueOf(startTimeInterval),String.valueOf(endTimeInterval)});
            while (cursor.moveToNext())
            {
                DataLogFitnessTracker dataLogFitnessTracker = new DataLogFitnessTracker();
                toObject(cursor, dataLogFitnessTracker);
                // Normalised so the equalsIgnoreCase test below cannot throw on a null column.
                if(dataLogFitnessTracker.exerciseType == null)
                {
                    dataLogFitnessTracker.exerciseType = "";
                }
                if (dataLogFitnessTracker.exerciseType.equalsIgnoreCase("Custom"))
                {
                    DataFitnessCustomExercises dataFitnessCustomExercises = new DataFitnessCustomExercises(dataLogFitnessTracker.customExericseUuid, database);
                    dataLogFitnessTracker.exercise = dataFitnessCustomExercises;
                }
                else
                {
                    DataFitnessSearchExercises dataFitnessSearchExercises = new DataFitnessSearchExercises( database, dataLogFitnessTracker.exerciseId);
                    dataLogFitnessTracker.exercise = dataFitnessSearchExercises;
                }

                String[] strFitnessValues;
                // The pipe is escaped because split takes a regex. Example: "10||5" gives
                // ["10","","5"], so the second parameter becomes "" and then "-1"; "10|12|" gives
                // ["10","12"] because split drops trailing empty strings.
                strFitnessValues = dataLogFitnessTracker.values.split("\\|");

                if (dataLogFitnessTracker.exercise.paramDetails.size() > 0)
                {
                    for (int index = 0; index < dataLogFitnessTracker.exercise.paramDetails.size(); index++)
                    {
                        DataParamDetail dataParamDetail = dataLogFitnessTracker.exercise.paramDetails.get(index);
                        // Parameters past the end of the split array keep the value the exercise
                        // loaded with.
                        if (strFitnessValues.length > index)
                        {
                            dataParamDetail.paramValue = strFitnessValues[index];
                        }
                        // Null and empty both end up as the "-1" placeholder, so every parameter
                        // has a non-empty paramValue after this loop.
                        String value =dataParamDetail.paramValue!=null?dataParamDetail.paramValue:"";
                        if (value.length() < 1)
                        {
                            dataParamDetail.paramValue = "-1";
                        }
                    }
                }

                array.add(dataLogFitnessTracker);
            }
        } catch (Exception ex)
        {
        	// A failure on any row stops the loop; the list still returns the rows converted
        	// before it.
        	Log.e(TAG, "Exception while get history data: ", ex);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Returns the entries of one workout log, newest reading first; includeDeletedEntries drops
     * the deleted_on=0 filter so soft-deleted entries are returned too.
     */
    public ArrayList<DataLogFitnessTracker> getHistoryForWorkoutLog(String workoutLogUuid, boolean includeDeletedEntries, Database database)
    {

        Cursor cursor = null;
        String query = "";
        // Stays null if the query throws before the list is created, so callers may receive null
        // rather than an empty list.
        ArrayList<DataLogFitnessTracker> array = null;

        try
        {
            if(includeDeletedEntries)
            {
                query = "Select log_fitness_id,uuid,user_id,exercise_id" +
                        ",fitness_values,notes,time_zone,reading_on,reading_on_utc" +
                        ",created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,server_id,workout_log_uuid,reading_on_date " +
                        "from log_fitness_tracker where  workout_log_uuid=? " +
                        "order by reading_on desc";
            }else
            {
                query = "Select log_fitness_id,uuid,user_id,exercise_id" +
                        ",fitness_values,notes,time_zone,reading_on,reading_on_utc" +
                        ",created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,server_id,workout_log_uuid,reading_on_date " +
                        "from log_fitness_tracker where  deleted_on=0 and workout_log_uuid=? " +
                        "order by reading_on desc";
            }

            cursor = database.getReadableDatabase().rawQuery(query,
                                                             new String[]{workoutLogUuid});
            array = new ArrayList<>();
            while (cursor.moveToNext())
            {
                DataLogFitnessTracker dataLogFitnessTracker = new DataLogFitnessTracker();
                toObject(cursor, dataLogFitnessTracker);
                if(dataLogFitnessTracker.exerciseType == null)
                {
                    dataLogFitnessTracker.exerciseType = "";
                }
                if (dataLogFitnessTracker.exerciseType.equalsIgnoreCase("Custom"))
                {
                    DataFitnessCustomExercises dataFitnessCustomExercises = new DataFitnessCustomExercises(dataLogFitnessTracker.customExericseUuid, database);
                    dataLogFitnessTracker.exercise = dataFitnessCustomExercises;
                }
                else
                {
                    DataFitnessSearchExercises dataFitnessSearchExercises = new DataFitnessSearchExercises( database, dataLogFitnessTracker.exerciseId);
                    dataLogFitnessTracker.exercise = dataFitnessSearchExercises;
                }

                String[] strFitnessValues;
                // Same positional spread as getHistoryData: "8|60" over two parameters sets them
                // to "8" and "60".
                strFitnessValues = dataLogFitnessTracker.values.split("\\|");

                if (dataLogFitnessTracker.exercise.paramDetails.size() > 0)
                {
                    for (int index = 0; index < dataLogFitnessTracker.exercise.paramDetails.size(); index++)
                    {
                        DataParamDetail dataParamDetail = dataLogFitnessTracker.exercise.paramDetails.get(index);
                        if (strFitnessValues.length > index)
                        {
                            dataParamDetail.paramValue = strFitnessValues[index];
                        }
                        String value =dataParamDetail.paramValue!=null?dataParamDetail.paramValue:"";
                        if (value.length() < 1)
                        {
                            dataParamDetail.paramValue = "-1";
                        }
                    }
                }

                array.add(dataLogFitnessTracker);
            }
        } catch (Exception ex)
        {
        	Log.e(TAG, "Exception: ", ex);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Null when the query failed, otherwise the rows converted before any failure.
        return array;
    }



    /**
     * Default Constructor
     */
    public DataLogFitnessTracker()
    {
        // Gives every String field a non-null value so toObject, getMapRepresentation (which calls
        // serverId.length()) and the exerciseType test work. exerciseId copies logFitnessId and so
        // starts at -1. The Date fields stay null, so readingOn, readingOnUtc, updatedOn and
        // createdOn must be set before getContentValues or getMapRepresentation is called.
        logFitnessId = -1;
        uuid = "";
        userId = (long) -1;
        exerciseId = logFitnessId;
        selected = false;
        values = "";
        notes = "";
        timeZone = "";
        timeZoneMap = new HashMap<>();
        customExericseUuid = "";
        exerciseType = "";
        dirty = false;
        exercise = new DataFitnessExercise();
        serverId = "";
        workoutLogUuid = "";
        readingOnDate = "";
    }


    /// Params:
    /// primaryKey - It required to get data from database
    /// database - Database object of application
    public DataLogFitnessTracker(Database database, Integer primaryKey) throws IOException
    {
        // Only these fields are reset here. When no row matches, fields without initializers such
        // as exercise, values and notes stay null and only the primary key is set.
        logFitnessId = -1;
        uuid = "";
        userId = (long) -1;
        selected = false;
        dirty = false;

        // Set first because the query below does not select log_fitness_id; toObject only
        // overwrites the key when cIndex for that column is above -1.
        this.setPrimaryKey(primaryKey);

        Cursor cursor = null;

        try
        {
            cursor = database
                    .getReadableDatabase()
                    .rawQuery(
                            "Select uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,server_id,workout_log_uuid,reading_on_date from log_fitness_tracker where " +
                                    "log_fitness_id=?",
                            new String[]
                                    { primaryKey.toString() });
            // Only the first matching row is read; there is no catch, so query errors propagate to
            // the caller after the cursor is closed.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                toObject(cursor, this);

                if(exerciseType == null)
                {
                    exerciseType = "";
                }

                if (exerciseType.equalsIgnoreCase("Custom"))
                {
                    exercise = new DataFitnessCustomExercises(customExericseUuid, database);
                }
                else
                {
                    exercise = new DataFitnessSearchExercises( database, exerciseId);
                }

                // Unlike the list readers, fitness_values is not spread over the parameters here;
                // each parameter keeps the value its exercise loaded, with empty ones set to "-1".
                if (exercise.paramDetails.size() > 0)
                {
                    for (DataParamDetail dataParamDetail : exercise.paramDetails)
                    {
                        if (dataParamDetail.paramValue.length() < 1)
                        {
                            dataParamDetail.paramValue = "-1";
                        }
                    }
                }
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Looks the entry up by uuid; this query selects log_fitness_id, so toObject fills the primary
     * key from the row.
     */
    public DataLogFitnessTracker(String logUUID, Database database)
    {
        logFitnessId = -1;
        uuid = "";
        userId = (long) -1;
        selected = false;
        dirty = false;

        Cursor cursor = null;

        try
        {
            cursor = database
                    .getReadableDatabase()
                    .rawQuery(
                            "Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on" +
                                    ",reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type" +
                                    ",server_id,workout_log_uuid,reading_on_date from log_fitness_tracker where " +
                                    "uuid=?",
                            new String[]
                                    { logUUID });
            // With no match the object keeps only the values set above, and exercise and values
            // stay null.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                toObject(cursor, this);
                if(exerciseType == null)
                {
                    exerciseType = "";
                }

                if (exerciseType.equalsIgnoreCase("Custom"))
                {
                    exercise = new DataFitnessCustomExercises(customExericseUuid, database);
                }
                else
                {
                    exercise = new DataFitnessSearchExercises(database,exerciseId);
                }

                if (exercise.paramDetails.size() > 0)
                {
                    for (DataParamDetail dataParamDetail : exercise.paramDetails)
                    {
                        if (dataParamDetail.paramValue.length() < 1)
                        {
                            dataParamDetail.paramValue = "-1";
                        }
                    }
                }
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns 1 on success and -1 when SQLite reports failure or an exception occurs.
     * log_fitness_id is not among the content values, so the database assigns it, and the new row
     * id is not stored back on this object.
     */
    @Override
    public int insert(Database database)
    {
        try
        {
            if (database.getWritableDatabase().insert("log_fitness_tracker", null, getContentValues(false)) == -1)
            {
                return -1;
            }
            return 1;
        }
        catch (Exception ex)
        {
	        Log.e(TAG, "Insert-log_fitness_tracker", ex);
            return -1;
        }
    }

    @Override
    public boolean update(Database database)
    {
        try
        {
            // Matches on logFitnessId only, so an object still at -1 updates nothing. The
            // affected-row count is ignored, so true also comes back when no row matched;
            // exceptions return false without being logged.
            database.getWritableDatabase().update("log_fitness_tracker",
                                                  getContentValues(true),
                                                  "log_fitness_id=?",
                                                  new String[]{ this.logFitnessId.toString() });
            return true;
        } catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public void setPrimaryKey(Integer value)
    {
        this.logFitnessId = value;
    }

    @Override
    public void setUUID(String value)
    {
        this.uuid = value;
    }

    /**
     * Fills dataObject, which need not be this instance, from the cursor's current row. Columns
     * are looked up by name, so the select lists above may order them freely. Timestamps are read
     * as epoch milliseconds.
     */
    public void toObject(Cursor cursor, DataLogFitnessTracker dataObject)
    {
        if (cIndex(cursor, "log_fitness_id") > -1)
        {
            dataObject.setPrimaryKey(cursor.getInt(cIndex(cursor,
                                                          "log_fitness_id")));
        }

        dataObject.setUUID(cursor.getString(cIndex(cursor, "uuid")));
        dataObject.userId = cursor.getLong(cIndex(cursor, "user_id"));
        dataObject.exerciseId = cursor.getInt(cIndex(cursor, "exercise_id"));
        dataObject.values = cursor.getString(cIndex(cursor, "fitness_values"));
        dataObject.notes = cursor.getString(cIndex(cursor, "notes"));
        dataObject.timeZone = cursor.getString(cIndex(cursor, "time_zone"));
        dataObject.readingOn = new Date(cursor.getLong(cIndex(cursor,
                                                              "reading_on")));
        dataObject.readingOnUtc = new Date(cursor.getLong(cIndex(cursor,
                                                                 "reading_on_utc")));
        dataObject.createdOn = new Date(cursor.getLong(cIndex(cursor,
                                                              "created_on")));
        dataObject.updatedOn = new Date(cursor.getLong(cIndex(cursor,
                                                              "updated_on")));

        // Zero or negative deleted_on becomes null, so the 0 written by getContentValues reads
        // back as not deleted.
        if(cursor.getLong(cIndex(cursor, "deleted_on")) <= 0)
        {
            dataObject.deletedOn = null;
        }else
        {
            dataObject.deletedOn = new Date(cursor.getLong(cIndex(cursor,
                    "deleted_on")));
        }


        dataObject.customExericseUuid = cursor.getString(cIndex(cursor,
                                                                "custom_exericse_uuid"));
        dataObject.exerciseType = cursor.getString(cIndex(cursor,
                                                          "exercise_type"));
        // These three columns are read only when cIndex is above 0. A query that does not
        // select them leaves the defaults from the constructor.
        if(cIndex(cursor, "server_id")>0) dataObject.serverId = cursor.getString(cIndex(cursor,
                "server_id"));
        if(cIndex(cursor, "workout_log_uuid")>0) dataObject.workoutLogUuid = cursor.getString(cIndex(cursor,
                "workout_log_uuid"));
        if(cIndex(cursor, "reading_on_date")>0) dataObject.readingOnDate = cursor.getString(cIndex(cursor,
                "reading_on_date"));

        // Normalised because getMapRepresentation calls serverId.length(); readingOnDate is not
        // normalised here and may stay null.
        if(dataObject.serverId == null) dataObject.serverId = "";
        if(dataObject.workoutLogUuid == null) dataObject.workoutLogUuid = "";
    }

    /**
     * Builds every column except log_fitness_id, which insert leaves to the database and update
     * uses as its filter.
     */
    public ContentValues getContentValues(boolean forUpdate) throws JsonProcessingException
    {
        ContentValues values = new ContentValues();

        values.put("user_id", this.userId);
        values.put("exercise_id", this.exerciseId);
        values.put("fitness_values", this.values);
        values.put("notes", this.notes);
        values.put("time_zone", this.timeZone);
        values.put("custom_exericse_uuid", this.customExericseUuid);
        values.put("exercise_type", this.exerciseType);

        // readingOn, readingOnUtc, updatedOn and createdOn are dereferenced without null checks,
        // so each must be set first.
        values.put("reading_on", readingOn.getTime());
        values.put("reading_on_utc", readingOnUtc.getTime());
        values.put("updated_on", updatedOn.getTime());

        if (deletedOn != null)
        {
            values.put("deleted_on", deletedOn.getTime());
        } else
        {
            // Zero marks a live row; the history queries select only rows with deleted_on=0.
            values.put("deleted_on", 0);
        }
        values.put("created_on", createdOn.getTime());
        values.put("uuid", uuid);
        values.put("server_id", serverId);
        values.put("workout_log_uuid", workoutLogUuid);
        values.put("reading_on_date", readingOnDate);

        return values;
    }

    /// To get data updated within the specified range
    /// Params:
    /// startTime - Start of the range (exclusive).
    /// endTime - End of the range (exclusive).
    /// database - Database object of application
    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date startTime, Date endTime, Database database)
    {

        Cursor cursor = null;

        double startTimeInterval = startTime.getTime();
        double endTimeInterval = endTime.getTime();
        ArrayList<DataLogFitnessTracker> array = null;

        try
        {
            // No deleted_on filter, so soft-deleted entries updated within the range are returned
            // as well.
            cursor = database
                    .getReadableDatabase()
                    .rawQuery("Select log_fitness_id,uuid,user_id,exercise_id,fitness_values,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,custom_exericse_uuid,exercise_type,server_id,workout_log_uuid,reading_on_date from log_fitness_tracker where updated_on>? and updated_on<?",
                              new String[]
                                      {
                                              String.valueOf(startTimeInterval),
                                              String.valueOf(endTimeInterval) });

            // When no row matches, the method returns null rather than an empty list, unlike
            // getHistoryData.
            if (cursor.getCount() > 0)
            {
                array = new ArrayList<>();
                while (cursor.moveToNext())
                {
                    DataLogFitnessTracker dataLogFitnessTracker = new DataLogFitnessTracker();

                    toObject(cursor, dataLogFitnessTracker);
                    if(dataLogFitnessTracker.exerciseType == null)
                    {
                        dataLogFitnessTracker.exerciseType = "";
                    }
                    if (dataLogFitnessTracker.exerciseType
                            .equalsIgnoreCase("Custom"))
                    {
                        DataFitnessCustomExercises dataFitnessCustomExercises = new DataFitnessCustomExercises(dataLogFitnessTracker.customExericseUuid,database);
                        dataLogFitnessTracker.exercise = dataFitnessCustomExercises;
                    } else
                    {
                        DataFitnessSearchExercises dataFitnessSearchExercises = new DataFitnessSearchExercises( database, dataLogFitnessTracker.exerciseId);
                        dataLogFitnessTracker.exercise = dataFitnessSearchExercises;
                    }

                    String[] strFitnessValues = dataLogFitnessTracker.values.split("\\|");
                    if (dataLogFitnessTracker.exercise.paramDetails.size() > 0)
                    {
                        for (int index = 0; index < dataLogFitnessTracker.exercise.paramDetails.size(); index++)
                        {
                            DataParamDetail dataParamDetail = dataLogFitnessTracker.exercise.paramDetails.get(index);
                            // The stored fitness_values are matched to the parameters by
                            // position, as in getHistoryData.
                            if (strFitnessValues.length > index)
                            {
                                dataParamDetail.paramValue = strFitnessValues[index];
                            }
                            if (dataParamDetail.paramValue.length() < 1)
                            {
                                dataParamDetail.paramValue = "-1";
                            }
                        }
                    }

                    array.add(dataLogFitnessTracker);
                }
            }
        } catch (Exception ex)
        {
        	// The caller receives null if the failure came before the list was created, otherwise
        	// the rows converted so far.
        	Log.e(TAG, "Exception while get data with date range: ", ex);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Builds the map for one entry from the fields and the already loaded exercise; exercise,
     * serverId, exerciseType, timeZoneMap-derived values and readingOn must be non-null.
     */
    public HashMap<String, Object> getMapRepresentation()
    {
        HashMap<String, Object> dict = new HashMap<String, Object> ();
        dict.put("type", TYPE_EXERCISE_LOG);
        dict.put("remoteid", uuid);
        // The remote "id" is sent only once the entry has a serverId; "remoteid" always carries
        // the local uuid.
        if (serverId.length() >0) dict.put("id", serverId);
        dict.put("exercise_id", exerciseId);
        dict.put("exercise_type", exerciseType);
        // The exercise_id put above is always replaced here: custom exercises send this entry's
        // serverId with exercise_remoteid set to the custom uuid, and others send exerciseId as a
        // string.
        if (exerciseType.equalsIgnoreCase("custom"))
        {
            dict.put("exercise_remoteid", customExericseUuid);
            dict.put("exercise_id", serverId);
        }
        else
        {
            dict.put("exercise_id", exerciseId.toString());
        }

        HashMap<String, Object> setsDict  = new HashMap<String, Object> ();

        if (exercise.paramDetails.size() > 0)
        {
            for (DataParamDetail dataParamDetail : exercise.paramDetails)
            {
                // Only non-empty values that DateUtils.tryParseFloat reports as above zero go into
                // sets, keyed by paramName; empty values are rejected before parsing.
                if (dataParamDetail.paramValue.length() >= 1 && DateUtils.tryParseFloat(dataParamDetail.paramValue) > 0)
                {
                    setsDict.put(dataParamDetail.paramName, dataParamDetail.paramValue);
                }
            }
        }

        // Notes appear both inside sets and as a top-level entry.
        setsDict.put("notes", notes);

        dict.put("sets", setsDict);
        dict.put("exercise_name", exercise.exerciseName);
        dict.put("custom_exercise_uuid", customExericseUuid);
        dict.put("exercise_params", exercise.params);
        dict.put("values", values);
        dict.put("notes", notes);
        dict.put("workout_log_uuid", workoutLogUuid);
        dict.put("user_id", userId);

        // Seconds are turned into hours and formatted with %g, six significant digits, under
        // Locale.US so the decimal separator is a dot. Example: 19800 seconds gives 5.5, sent as
        // "5.50000"; -18000 gives "-5.00000".
        int timeZoneSeconds =  DateUtils.getTimeZoneSeconds(timeZoneMap);
        double timezoneHours = timeZoneSeconds / 3600.0;
        dict.put("timezone", String.format(Locale.US, "%g", timezoneHours));
        try
        {
            // The whole timeZoneMap goes out as a JSON string; if serialisation fails the
            // timezone_id key is left out and a warning is logged.
            String timeZoneMapStr = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(timeZoneMap);
            dict.put("timezone_id", timeZoneMapStr);
        } catch (JsonProcessingException e)
        {
            Log.w(TAG, "Could not serialize timeZoneMap!", e);
        }


        // Epoch milliseconds of readingOn, the same value stored in reading_on.
        dict.put("timestamp", readingOn.getTime());


        if(deletedOn!=null)
        {
            // Save deleted as true when the year of deleted is > 0
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(deletedOn);
            int year = myCal.get(Calendar.YEAR);
            if(year > 0) dict.put("deleted", true);
        }

        return dict;
    }

    @Override
    public boolean deleteAllData(Database database)
    {
        // No WHERE clause, so every row is removed, deleted or not; failures are logged with the
        // statement and reported as false.
        String query = "delete  from log_fitness_tracker";
        try
        {
            database.getWritableDatabase().execSQL(query);
            return true;
        } catch (Exception e) {
	        Log.e(TAG, String.format("Error occurred while deleting all data from the database (\"%s\")", query), e);
        }
        return false;
    }

    /**
     * Null means the entry is not deleted, matching the deleted_on handling in toObject.
     */
    @Override
    public Date getDeletedOn()
    {
        return deletedOn;
    }

    /**
     * The database argument is not used; the cached serverId is returned, empty once toObject has
     * run on a row without one.
     */
    @Override
    public String getServerId(Database database)
    {
        return serverId;
    }
}
