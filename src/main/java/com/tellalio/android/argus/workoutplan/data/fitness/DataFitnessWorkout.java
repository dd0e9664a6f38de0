/*
 * Maps one row of the fitness_workout SQLite table to a mutable object and back, and builds a JSON
 * payload from it for sync. The constructors, the range query and toObject fill the fields from a
 * Cursor. getContentValues turns the fields back into column values for insert and update, and
 * toJSONObject builds the outgoing object. The range read and the bulk delete only touch the
 * Custom, Program and Freeplay workout types. Each database method catches its own exceptions and
 * logs or returns a failure value rather than throwing.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.IDataSync;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fields are public and are read and written directly by the load, save and JSON methods below,
 * with no accessors in between.
 */
public class DataFitnessWorkout extends BaseDataEntity implements IDataSync {
    private final static String TAG = DataFitnessWorkout.class.getSimpleName();
    /**
     * Default constructor.
     */

    public DataFitnessWorkout() {
        // createdOn, updatedOn, deletedOn and icon stay null here, so callers must set createdOn
        // and updatedOn before getContentValues or toJSONObject, which call getTime on them.
        fitnessWorkoutId = -1;
        workoutName = "";
        workoutDescription = "";
        dirty = false;
        uuid = "";
        workoutType = "";
        originatorUuid = "";
        workoutJson = "";
        isCircuit = false;
        workoutCategory = "";
        workoutImage = "";
        workoutNote = "";
        workoutSeries = 0;
        workoutDuration = 0;
        serverId = "";
        sortOrder = 0;
        userId = -1L;
        pro=false;
    }

    /**
     * Loads the DataFitnessWorkout with the given uuid from the database.
     *
     * @param uuid
     * @param database
     */
    public DataFitnessWorkout(String uuid, Database database) {
        // The same defaults are reset first, so a uuid with no matching row, or a failed query,
        // leaves an object with fitnessWorkoutId -1 and empty strings.
        fitnessWorkoutId = -1;
        workoutName = "";
        workoutDescription = "";
        dirty = false;
        this.uuid = "";
        workoutType = "";
        originatorUuid = "";
        workoutJson = "";
        isCircuit = false;
        workoutCategory = "";
        workoutImage = "";
        workoutNote = "";
        workoutSeries = 0;
        workoutDuration = 0;
        serverId = "";
        sortOrder = 0;
        userId = -1L;
        pro=false;
        Cursor cursor = null;
        try {
            String query = "Select workout_id,workout_name,workout_uuid,workout_description," +
                    "workout_type,originator_uuid,workout_json,isCircuit,workout_category,workout_image," +
                    "  workout_note,workout_series,workout_duration,server_id,sort_order,created_on,updated_on,deleted_on,user_id,ifnull(pro,0) from fitness_workout where workout_uuid =?";
            cursor = database.getReadableDatabase().rawQuery(query, new String[]{uuid});
            // Only the first matching row is loaded, even if several rows share the uuid.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                toObject(cursor, this);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get records from database of workout plan which are updated after start date
     * and before end date.
     *
     * @param startDate start date.
     * @param endDate   end date
     * @param database  database instance
     * @return Arraylist of DataFitnessWorkout
     */
    @Override
    public ArrayList<DataFitnessWorkout> getDataWithDateRange(Date startDate, Date endDate, Database database) {
        // Both bounds are exclusive: a row whose updated_on equals startDate or endDate is not
        // returned.
        double fromDate = startDate.getTime();
        double toDate = endDate.getTime();
        ArrayList<DataFitnessWorkout> list = new ArrayList<DataFitnessWorkout>();
        Cursor cursor = null;
        try {
            String query;
            query = "Select workout_id,workout_name,workout_uuid,workout_description," +
                    "workout_type,originator_uuid,workout_json,isCircuit,workout_category,workout_image," +
                    "workout_note,workout_series,workout_duration,server_id,sort_order,created_on,updated_on,deleted_on,user_id " +
                    "from fitness_workout  where (workout_type='Custom' or workout_type='Program' or workout_type='Freeplay') and (updated_on>? and updated_on<?)";
            // On a failure partway through, the rows read so far stay in the list and are still
            // returned.
            cursor = database.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            while (cursor.moveToNext()) {
                // Each row gets a fresh object, because toObject overwrites every mapped field of
                // its target.
                DataFitnessWorkout wrkObj = new DataFitnessWorkout();
                toObject(cursor, wrkObj);
                list.add(wrkObj);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error while get data with date range: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Get the maximum sort order value of the fitness workouts.
     *
     * @param database database instance.
     * @return sort order value
     */
    public Integer getMaxSortOrder(Database database) {
        Cursor cursor = null;
        Integer sortOrder = 0;
        try {
            // The query runs over every workout type, not only the three used by the range query
            // and the delete.
            String query = "SELECT max(sort_order) as sort_order  FROM fitness_workout";
            cursor = database.getReadableDatabase().rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sortOrder = cursor.getInt(cIndex(cursor, "sort_order"));
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception while get maximum sortorder: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sortOrder;
    }

    /**
     * Get the sever id.
     *
     * @param database database instance.
     * @return sever ID
     */
    @Override
    public String getServerId(Database database) {
        // With no database the in-memory value is returned as is; otherwise the stored value for
        // this workoutId wins.
        if (database == null) {
            return serverId;
        }
        String server_id = "";
        Cursor cursor = null;
        try {
            // With the default id of -1 no row matches, so the result is the empty string.
            String query = "SELECT server_id from fitness_workout where workout_id=?";
            cursor = database.getReadableDatabase().rawQuery(query, new String[]{fitnessWorkoutId.toString()});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String strServerId = cursor.getString(cIndex(cursor, "server_id"));
                // A NULL server_id column is reported as "" so callers can test length without a
                // null check.
                if (strServerId != null) {
                    server_id = strServerId;
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, "Exception while get server ID: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return server_id;
    }

    @Override
    public int insert(Database db) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            // The new row id replaces fitnessWorkoutId; SQLiteDatabase.insert itself returns -1 on
            // failure, and an exception here also yields -1.
            fitnessWorkoutId = (int) database.insert("fitness_workout", null, getContentValues(false));
            return fitnessWorkoutId;
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public boolean update(Database db) {
        try {
            // An empty in-memory serverId is refilled from the stored row first, so this update
            // does not blank a server id that is already saved.
            if (serverId.length() < 1)
                serverId = this.getServerId(db);
            SQLiteDatabase database = db.getWritableDatabase();
            // The return value of the update is ignored, so true means only that no exception was
            // thrown, even if zero rows matched the id.
            database.update("fitness_workout", getContentValues(true), "workout_id=?", new String[]{fitnessWorkoutId.toString()});
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void setPrimaryKey(Integer primaryKey) {
        fitnessWorkoutId = primaryKey;

    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;

    }

    public void toObject(Cursor cursor, DataFitnessWorkout fitnessObj) {
        // workout_id is read only when the cursor has that column; getColumnIndex returns -1 for a
        // missing column and the other reads are not guarded this way.
        if (cIndex(cursor, "workout_id") > -1)
            fitnessObj.fitnessWorkoutId = cursor.getInt(cIndex(cursor, "workout_id"));
        fitnessObj.workoutName = cursor.getString(cIndex(cursor, "workout_name"));
        fitnessObj.workoutDescription = cursor.getString(cIndex(cursor, "workout_description"));
        fitnessObj.uuid = cursor.getString(cIndex(cursor, "workout_uuid"));
        fitnessObj.workoutType = cursor.getString(cIndex(cursor, "workout_type"));
        fitnessObj.originatorUuid = cursor.getString(cIndex(cursor, "originator_uuid"));
        fitnessObj.workoutJson = cursor.getString(cIndex(cursor, "workout_json"));
        // isCircuit is stored as an integer, and any nonzero value counts as true.
        fitnessObj.isCircuit = cursor.getInt(cIndex(cursor, "isCircuit")) != 0;
        fitnessObj.workoutCategory = cursor.getString(cIndex(cursor, "workout_category"));
        fitnessObj.workoutImage = cursor.getString(cIndex(cursor, "workout_image"));
        fitnessObj.workoutNote = cursor.getString(cIndex(cursor, "workout_note"));
        fitnessObj.workoutSeries = cursor.getInt(cIndex(cursor, "workout_series"));
        fitnessObj.workoutDuration = cursor.getInt(cIndex(cursor, "workout_duration"));
        fitnessObj.serverId = cursor.getString(cIndex(cursor, "server_id"));
        fitnessObj.sortOrder = cursor.getInt(cIndex(cursor, "sort_order"));
        fitnessObj.createdOn = new Date(cursor.getLong(cIndex(cursor, "created_on")));
        fitnessObj.updatedOn = new Date(cursor.getLong(cIndex(cursor, "updated_on")));
        // A deleted_on of 0 or less means not deleted, which matches the 0 that getContentValues
        // writes when deletedOn is null.
        if (cursor.getLong(cIndex(cursor, "deleted_on")) <= 0) {
            fitnessObj.deletedOn = null;
        } else {
            fitnessObj.deletedOn = new Date(cursor.getLong(cIndex(cursor, "deleted_on")));
        }
        fitnessObj.userId = cursor.getLong(cIndex(cursor, "user_id"));
        // Only these three columns are turned from NULL into "", because update, getServerId
        // callers and toJSONObject call length on them.
        if (fitnessObj.serverId == null)
            fitnessObj.serverId = "";
        if (fitnessObj.workoutJson == null)
            fitnessObj.workoutJson = "";
        if (fitnessObj.originatorUuid == null)
            fitnessObj.originatorUuid = "";
    }

    @Override
    public int cIndex(Cursor cursor, String key) {
        // Returns -1 when the column is absent from the cursor's projection.
        return cursor.getColumnIndex(key);
    }

    /**
     * dirty, pro and icon are not written, and the same set of columns is produced whether
     * isUpdate is true or false.
     */
    public ContentValues getContentValues(boolean isUpdate) {
        ContentValues values = new ContentValues();

        values.put("workout_name", this.workoutName);
        values.put("workout_uuid", this.uuid);
        values.put("workout_description", this.workoutDescription);
        values.put("workout_type", this.workoutType);
        values.put("originator_uuid", this.originatorUuid);
        values.put("workout_json", this.workoutJson);
        values.put("isCircuit", this.isCircuit);
        values.put("workout_category", this.workoutCategory);
        values.put("workout_image", this.workoutImage);
        values.put("workout_note", this.workoutNote);
        values.put("workout_series", this.workoutSeries);
        values.put("workout_duration", this.workoutDuration);
        values.put("server_id", this.serverId);
        values.put("sort_order", this.sortOrder);
        values.put("user_id", this.userId);
        // Dates are stored as epoch milliseconds, so updatedOn and createdOn must be non-null
        // here.
        values.put("updated_on", this.updatedOn.getTime());
        if (deletedOn != null) {
            values.put("deleted_on", this.deletedOn.getTime());
        } else {
            // 0 marks a row as not deleted; toObject maps it back to a null deletedOn.
            values.put("deleted_on", 0);
        }
        values.put("created_on", this.createdOn.getTime());
        return values;
    }

    @Override
    public boolean deleteAllData(Database db) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            // Only the three workout types handled by the range query are removed; rows of any
            // other type stay.
            database.execSQL("delete from fitness_workout where workout_type in ('Custom','Program','Freeplay')");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public Date getDeletedOn() {
        return deletedOn;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            // The server id is sent only once one is known, so a workout not yet on the server has
            // no id key.
            if (serverId.length() > 0)
                object.put("id", serverId);

            object.put("remoteid", uuid);
            object.put("workout_name", workoutName);
            object.put("workout_description", workoutDescription);
            object.put("workout_note", workoutNote);
            object.put("workout_image", workoutImage);
            object.put("workout_type", workoutType);
            // When originatorUuid has one character or fewer, the workout's own uuid is sent as
            // its originator.
            object.put("originator_uuid", originatorUuid.length() > 1 ? originatorUuid : uuid);
            object.put("sort_order", sortOrder);
            object.put("workout_series", workoutSeries);
            object.put("workout_duration", workoutDuration);
            object.put("isCircuit", isCircuit);
            object.put("workout_category", workoutCategory);

            // Stored JSON is embedded as a nested object, while an empty string sends the literal
            // text "{}" as a string value.
            if (workoutJson.length() > 0)
                object.put("workout_json", new JSONObject(workoutJson));
            else
                object.put("workout_json", "{}");

            object.put("user_id", userId);
            // timestamp and created both carry createdOn, not updatedOn.
            object.put("timestamp", createdOn.getTime());
            object.put("created", createdOn.getTime());
            if (deletedOn != null) {
                // getYear counts years from 1900, so only deletion dates after 1900 are sent as
                // deleted; an earlier or zero-epoch date sends deleted_on 0 with no deleted flag.
                if (deletedOn.getYear() > 0) {
                    object.put("deleted_on", deletedOn.getTime());
                    object.put("deleted", true);
                } else {
                    object.put("deleted_on", 0);
                }
            } else {
                object.put("deleted_on", 0);
            }
        } catch (Exception e) {
            // Any exception, such as a null createdOn or invalid workoutJson, is logged and the
            // keys added so far are still returned.
            Log.e(TAG, e);
        }
        return object;
    }

    /**
     * Instance variables
     */
    public Integer fitnessWorkoutId;
    public String workoutName;
    public String workoutDescription;
    /**
     * Not stored by getContentValues nor set by toObject, so it lives only in memory.
     */
    public Boolean dirty;
    public String uuid;
    public String workoutType;
    public String originatorUuid;
    /**
     * Held as raw text; toJSONObject parses it with JSONObject, so a non-empty value must be valid
     * JSON object text.
     */
    public String workoutJson;
    public Boolean isCircuit;
    public String workoutCategory;
    public String workoutImage;
    public String workoutNote;
    public Integer workoutSeries;
    public Integer workoutDuration;
    public String serverId;
    public Integer sortOrder;
    public Date createdOn;
    public Date updatedOn;
    /**
     * Null means not deleted; toObject sets it only for a stored value greater than 0.
     */
    public Date deletedOn;
    public Long userId;
    /**
     * Set to false by both constructors; toObject does not read it and getContentValues does not
     * write it.
     */
    public Boolean pro;
    public String icon;

}
