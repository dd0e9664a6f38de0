/*
 * Stores fitness test results in the fitness_test_result SQLite table and maps rows back to
 * objects. Every row read (the uuid constructor, getDataWithDateRange, getHistoryData) selects the
 * same thirteen columns and passes each row through toObject. insert and update write the map
 * built by getContentValues. The two sides mirror each other: deleted_on 0 means not deleted, and
 * time_zone is held as JSON text. The list reads log exceptions and return null instead of an
 * empty list when nothing matches.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.IDataEntity;
import com.tellalio.android.argus.workoutplan.data.IDataSync;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessSearchExercises;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DataFitnessTestLog extends DataFitnessExercise implements IDataEntity,IDataSync
{
    /**
     * Raw HashMap type token, so Jackson decodes the time_zone JSON into a HashMap; one instance
     * is shared by all objects.
     */
    private static final TypeReference<HashMap> HASH_MAP_TYPE_REFERENCE = new TypeReference<HashMap>(){};

    private static final String TAG = "DataFitnessTestLog";

    /**
     * Starts with fittestId -1 and an empty timeZone map. createdOn, updatedOn and readingOn stay
     * null and must be set before getContentValues, which calls getTime on each.
     */
    public DataFitnessTestLog()
	{
		this.fittestId = -1;
		this.uuid = "";
		this.exerciseId = -1;
		this.reps = 0;
		this.feedback = "";
		this.scheduleId = "";
		this.workoutId = "";
		this.timeZone = new HashMap<String, Object>();
		this.dirty = false;
		this.serverId = "";
	}
	/**
	 * Loads the row whose uuid matches. When none matches or the query throws, fittestId stays -1
	 * and uuid stays empty. This constructor does not run the no-argument one, so exerciseId,
	 * reps, timeZone and the rest stay null until a row is read. The cursor is closed in finally
	 * on every path.
	 */
	public DataFitnessTestLog(String uuid,Database database) {
		this.fittestId = -1;
		this.dirty = false;
		this.uuid = "";
		Cursor cs = null;
        try {
            //  Query
            SQLiteDatabase db = database.getReadableDatabase();
            String cmd = "Select " +
                    "fittest_id," +
                    "uuid," +
                    "exercise_id," +
                    "reps," +
                    "feedback," +
                    "schedule_id," +
                    "workout_id," +
                    "created_on," +
                    "updated_on," +
                    "deleted_on," +
                    "server_id," +
                    "reading_on," +
                    "time_zone from fitness_test_result where uuid=?";
            String[] params = {uuid};
            cs = db.rawQuery(cmd, params);
            if(cs.getCount()>0){
                cs.moveToFirst();
                this.toObject(cs,this);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
        } finally {
            if (null != cs) {
                cs.close();
            }
        }
	}
	/**
	 * Copies the cursor's current row into data, not into this, so the cursor must already be
	 * positioned on a row. Dates come back from epoch milliseconds, and a deleted_on of 0 or less
	 * maps to null. Missing or invalid time_zone JSON is logged and leaves data.timeZone as it
	 * was.
	 */
	public void toObject(Cursor cs,DataFitnessTestLog data) throws IOException {
        if (this.cIndex(cs, "fittest_id") > -1) {
            data.setPrimaryKey(cs.getInt(this.cIndex(cs, "fittest_id")));
        }
        data.setUUID(cs.getString(this.cIndex(cs, "uuid")));
        data.exerciseId = cs.getInt(this.cIndex(cs, "exercise_id"));
        data.reps = cs.getInt(this.cIndex(cs, "reps"));
        data.feedback = cs.getString(this.cIndex(cs, "feedback"));
        data.scheduleId = cs.getString(this.cIndex(cs, "schedule_id"));
        data.workoutId = cs.getString(this.cIndex(cs, "workout_id"));
        data.createdOn = new Date(cs.getLong(this.cIndex(cs, "created_on")));
        data.updatedOn = new Date(cs.getLong(this.cIndex(cs, "updated_on")));
        if ((cs.getLong(this.cIndex(cs, "deleted_on"))) <= 0) {
            data.deletedOn = null;
        } else {
            data.deletedOn = new Date(cs.getLong(this.cIndex(cs, "deleted_on")));
        }
        if (this.cIndex(cs, "server_id") > 0) {
            data.serverId = cs.getString(this.cIndex(cs, "server_id"));
        }
        data.readingOn = new Date(cs.getLong(this.cIndex(cs, "reading_on")));

        //  Deserialize timeZone props
        final ObjectMapper omp = ObjectMapperProvider.getSharedJsonInstance();
        try {
            data.timeZone = (HashMap<String, Object>) omp.readValue(cs.getString(cIndex(cs, "time_zone")), HASH_MAP_TYPE_REFERENCE);
        } catch (Throwable t) {
            //  Swallow
            Log.w(TAG, "Could not deserialize time_zone property!", t);
        }

        // A null server_id becomes "", matching the no-argument constructor's default.
        if (null == data.serverId) {
            data.serverId = "";
        }
    }
	
	public Integer fittestId;
	/**
	 * Declared again here, so setUUID and toObject fill this field rather than the uuid field
	 * inherited from DataFitnessExercise.
	 */
	public String uuid;
	public Integer exerciseId;
	public Integer reps;
	public String feedback;
	public String scheduleId;
	public String workoutId;
	public Date updatedOn;
	public Date createdOn;
	public Date deletedOn;
	public String serverId;
	public Date readingOn;
	public Date readingOnUtc;
	public HashMap<String,Object> timeZone;
	public Boolean dirty;
	@Override
	public void setPrimaryKey(Integer pk) {
		this.fittestId = pk;
	}
	@Override
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * Returns rows whose updated_on lies strictly between the two bounds. There is no deleted_on
	 * filter, so deleted rows are included. Returns null when no row matches or the query throws.
	 */
	@Override
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate,Database database) {
		Cursor cs = null;
		ArrayList<DataFitnessTestLog> items = null;
		try
        {
			SQLiteDatabase db = database.getReadableDatabase();
			double a =  fromDate.getTime();
			double b = toDate.getTime();
			String fromStr = String.valueOf(a);
			String toStr = String.valueOf(b);
            String cmd = "Select " +
                    "fittest_id," +
                    "uuid," +
                    "exercise_id," +
                    "reps," +
                    "feedback," +
                    "schedule_id," +
                    "workout_id," +
                    "created_on," +
                    "updated_on," +
                    "deleted_on," +
                    "server_id," +
                    "reading_on," +
                    "time_zone from fitness_test_result where (updated_on>? and updated_on<?)";
            String[] params = {fromStr,toStr};
            cs = db.rawQuery(cmd,params);
            int count = cs.getCount();
            if(count>0)
            {
            	items = new ArrayList<DataFitnessTestLog>(cs.getCount());
            	// From its initial position before the first row, moveToNext visits each row once,
            	// and each row fills a fresh object so the entries share no state.
            	while(cs.moveToNext())
            	{
            		DataFitnessTestLog item = new DataFitnessTestLog();
                    this.toObject(cs, item);
                    items.add(item);            		
            	}
            

            }
        }
        catch (Exception e)
        {                
                Log.e(TAG, "Exception while get data with date range: ",e);
        }
		finally
        {
			if (null != cs)
			{
				cs.close();
			}
        }
		return items;
	}
	/**
	 * Removes every row of fitness_test_result with no filter; returns false only if the statement
	 * throws.
	 */
	@Override
	public boolean deleteAllData(Database database) {
		try
        {
                SQLiteDatabase db = database.getWritableDatabase();
                String cmd = "delete  from fitness_test_result";
                db.execSQL(cmd);
                return true;
        }
        catch (Exception ex)
        {
                return false;
        }
	}
	@Override
	public Date getDeletedOn() {
		return this.deletedOn;
	}
	@Override
	public String getServerId(Database database) {
		return this.serverId;
	}
	/**
	 * Inserts a new row from getContentValues. fittest_id is not in that map, and this object's
	 * fittestId is not updated afterwards. Returns 1 whenever no exception is thrown and -1
	 * otherwise.
	 */
	@Override
	public int insert(Database database) {
		try
        {
                SQLiteDatabase db = database.getWritableDatabase();
                db.insert("fitness_test_result", null, this.getContentValues(false));
                return 1;                
        }
        catch (Exception ex)
        {
            return -1;
        }
	}
	/**
	 * Rewrites the row whose fittest_id equals this.fittestId with every mapped column. A null
	 * fittestId throws inside the try and yields false; true means only that nothing threw, even
	 * if no row matched.
	 */
	@Override
	public boolean update(Database database) {
		try
        {
                SQLiteDatabase db = database.getWritableDatabase();
                String where = "fittest_id=?";
                ContentValues values = this.getContentValues(true);
                String[] whereargs = { this.fittestId.toString() };
                db.update("fitness_test_result", values, where, whereargs);
                return true;
        }
        catch (Exception ex)
        {
            
            return false;
        }
	}
	
	/**
	 * Lists the non-deleted results for one schedule and exercise, ordered by reading_on from
	 * earliest to latest; returns null rather than an empty list when none match.
	 */
	public ArrayList<DataFitnessTestLog> getHistoryData(String scheduleId,Integer exerciseId,Database database)
    {
        Cursor cs = null;
        ArrayList<DataFitnessTestLog> testLogs = null;
        try
        {
            SQLiteDatabase db = database.getReadableDatabase();
            String cmd = "Select " +
                    "fittest_id," +
                    "uuid," +
                    "exercise_id," +
                    "reps," +
                    "feedback," +
                    "schedule_id," +
                    "workout_id," +
                    "created_on," +
                    "updated_on," +
                    "deleted_on," +
                    "server_id," +
                    "reading_on," +
                    "time_zone from fitness_test_result where deleted_on=0 and schedule_id=? and exercise_id=?  order by reading_on";
            String[] params = {scheduleId,exerciseId.toString()};
            cs = db.rawQuery(cmd, params);
            int count = cs.getCount();
            if (count > 0) {
                testLogs = new ArrayList<DataFitnessTestLog>(cs.getCount());
                while (cs.moveToNext()) {
                    DataFitnessTestLog data = new DataFitnessTestLog();
                    this.toObject(cs, data);
                    testLogs.add(data);
                }
            }
        } catch (Exception e) {
                Log.e(TAG, "Exception while get history data: ", e);
        } finally {
                if (null != cs) {
                        cs.close();
                }
        }
        return testLogs;
    }
	/**
	 * Builds the column map shared by insert and update. Dates are written as epoch milliseconds
	 * and a null deletedOn as 0, which the deleted_on=0 filters treat as not deleted. If timeZone
	 * cannot be serialized, time_zone is left out of the map, so an update keeps the stored value
	 * and an insert sets none.
	 */
	public ContentValues getContentValues(boolean isUpdate) throws JsonProcessingException
	{
		ContentValues values = new ContentValues();
		values.put("uuid", this.uuid);
		values.put("exercise_id",this.exerciseId);
		values.put("reps",this.reps);
		values.put("feedback",this.feedback);
		values.put("schedule_id",this.scheduleId);
		values.put("workout_id",this.workoutId);
		// Serialize timeZone for storage
        try {
            final ObjectMapper omp = ObjectMapperProvider.getSharedJsonInstance();
            values.put("time_zone",omp.writeValueAsString(this.timeZone));
        } catch (Throwable t) {
            //  Ignore
            Log.w(TAG, "Could not serialize timeZone!", t);
        }
		values.put("reading_on",this.readingOn.getTime());
		values.put("updated_on",this.updatedOn.getTime());
		
		if(this.deletedOn!=null)
		{
			values.put("deleted_on",this.deletedOn.getTime());
		}
		else
		{
			values.put("deleted_on",0);
		}
		values.put("created_on",this.createdOn.getTime());
		values.put("server_id", this.serverId);
		return values;		
	}
	/**
	 * Returns one DataFitnessSearchExercises for each distinct exercise_id among the schedule's
	 * non-deleted results, each loaded by id from the database; returns null when there are none
	 * or on error.
	 */
	public ArrayList<DataFitnessExercise> getExercisesForSchedule(String scheduleId, Database database)
	{
		Cursor cs = null;
		ArrayList<DataFitnessExercise> exercises = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            String cmd = "Select distinct exercise_id " +
                    " from fitness_test_result where " +
                    " deleted_on=0 and " +
                    "schedule_id=? " +
                    " order by created_on desc";
            String[] params = {scheduleId};
            cs = db.rawQuery(cmd, params);
            int count = cs.getCount();
            if (count > 0) {
            	exercises = new ArrayList<DataFitnessExercise>(cs.getCount());
                while (cs.moveToNext()) {
                	int id = cs.getInt(this.cIndex(cs, "exercise_id"));
                	DataFitnessSearchExercises ex = new DataFitnessSearchExercises(database, id);
                	exercises.add(ex);
                }
            }
        } catch (Exception e) {
                Log.e(TAG, "Exception while get exercises for schedule: ", e);
        } finally {
                if (null != cs) {
                        cs.close();
                }
        }
        return exercises;
	}
}
