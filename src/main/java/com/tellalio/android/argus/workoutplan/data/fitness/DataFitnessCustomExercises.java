/*
 * Maps rows of the fitness_custom_exercises table to and from custom exercise objects that extend
 * the shared exercise model. The constructor and getCustomExercises read rows through toObject,
 * which copies the columns and fills the category fields with fixed "Custom" values.
 * getContentValues does the reverse for insert and update. Dates are stored as epoch milliseconds,
 * and a deleted_on of 0 means the exercise is not deleted. The params column holds pipe-separated
 * parameter ids, and each id is loaded as a DataParamDetail. getDataWithDateRange, getServerId and
 * toJSONObject serve the sync contract.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.IDataEntity;
import com.tellalio.android.argus.workoutplan.data.IDataSync;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class DataFitnessCustomExercises extends DataFitnessExercise implements IDataEntity,IDataSync {
    private static final String TAG = DataFitnessCustomExercises.class.getSimpleName();

    /**
     * Stays -1 until insert or toObject sets it, and toObject copies it into exId as well.
     */
    public Integer exerciseId=-1;
    public Long userId=-1l;
    public Date updatedOn;
    public Date deletedOn;
    public Date createdOn;
    public Boolean dirty=false;
    /**
     * toObject turns a null server_id into "", and toJSONObject sends it as "id" only when it is
     * non-empty.
     */
    public String serverId;

    public DataFitnessCustomExercises() {
    }

    /**
     * Loads the row with this UUID; when there is none, it builds a placeholder named "Empty" that
     * keeps the given UUID and current dates, so callers get a usable object either way.
     * Exceptions are only logged, which can leave the object partly filled.
     */
    public DataFitnessCustomExercises(String customUUID, Database db) {
        Cursor c=null;

        try {
            String selectQuery = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on,server_id,user_id from fitness_custom_exercises " +
                    "  where custom_exercise_uuid=?";

            SQLiteDatabase myDataBase = db.getReadableDatabase();

             c = myDataBase.rawQuery(selectQuery,new String[] {
                   customUUID
            });

            if (c.getCount() > 0) {
                c.moveToFirst();
                this.toObject(c, this);

                // For example, "3|7" gives two DataParamDetail objects, for ids 3 and 7; a
                // non-numeric entry throws, and the catch below leaves the list partly built.
                if (params.length() > 0) {
                    paramDetails = new ArrayList<DataParamDetail>();
                    String[] ff = params.split("\\|");

                    for (String f : ff) {

                        Integer paramId = Integer.parseInt(f);
                        paramDetails.add(new DataParamDetail(db, paramId));
                    }
                }
            } else {
                this.exerciseId=(-1);
                this.exId = -1;
                this.exerciseName = "Empty";
                this.exerciseDesc = "";
                this.params = "";
                this.img = "";
                this.uuid=customUUID;
                this.categoryId=-1;
                this.categoryImage="Custom";
                this.primaryCategory="Custom";
                this.otherCategories="";
                this.difficulty="";
                // Both dates must be set because getContentValues calls getTime on them, so saving
                // this placeholder would fail if they were null.
                this.createdOn=new Date();
                this.updatedOn=new Date();
                this.deletedOn=null;

            }
        }catch (Exception e){
            Log.e(TAG,"Exception in DataFitnessCustomExercises Constructor: ",e);

        }finally {
            if(c!=null)
                c.close();
        }
    }





    /**
     * The base insert runs first, then the custom row is written; the row id from
     * SQLiteDatabase.insert (-1 on failure) becomes exerciseId and is returned, and an exception
     * also gives -1.
     */
    @Override
    public int insert(Database db){
        super.insert(db);

        try {
            SQLiteDatabase database = db.getWritableDatabase();
            this.exerciseId=((int) database.insert("fitness_custom_exercises",
                            null, getContentValues(false)));
            return exerciseId;
        }catch (Exception e){

        }
        return -1;
   }





    @Override
    public boolean update(Database db){
        super.update(db);
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            // When no server id is held in memory, the stored one is read back first, so the
            // update below does not overwrite server_id with an empty value.
            if(this.serverId==null || this.serverId.length()<1){
                this.serverId=this.getServerId(db);
            }
            // Matches on the local key, so exerciseId must already come from insert or toObject.
            database.update("fitness_custom_exercises", getContentValues(true), "custom_exercise_id=?", new String[]{this.exerciseId.toString()});
            return  true;
        }catch (Exception e){

        }

        return false;
    }

    /**
     * Keeps exerciseId in step with the base class key, so the row lookups that use it stay
     * consistent.
     */
    @Override
    public void setPrimaryKey(Integer value) {
        super.setPrimaryKey(value);
        this.exerciseId=value;
    }

    /**
     * Lists only rows whose deleted_on is 0, which getContentValues writes when deletedOn is null,
     * sorted by name without regard to case. It returns null if the failure comes before the list
     * is created and a partial list if it comes during the loop.
     */
    public ArrayList<DataFitnessCustomExercises> getCustomExercises(Database db){
       ArrayList<DataFitnessCustomExercises> customExercises=null;
        Cursor c = null;
        try {
            String selectQuery = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on,server_id,user_id  from fitness_custom_exercises where deleted_on=0 " +
                    "  order by upper(exercise_name)";

            SQLiteDatabase myDataBase = db.getReadableDatabase();
            c = myDataBase.rawQuery(selectQuery, null);
            customExercises=new ArrayList<DataFitnessCustomExercises>();
            while (c.moveToNext()) {
                DataFitnessCustomExercises obj = new DataFitnessCustomExercises();
                // Fills the new obj, not this instance; toObject only uses its parameter.
                this.toObject(c, obj);
                if(obj.params.length()>0) {
                    obj.paramDetails = new ArrayList<DataParamDetail>();
                    String[] ff = obj.params.split("\\|");
                    for (String f : ff) {

                        Integer paramId = Integer.parseInt(f);
                        obj.paramDetails.add(new DataParamDetail(db,paramId));
                    }
                }
                customExercises.add(obj);
            }

        }catch (Exception e){
            Log.e(TAG,"Exception in get custom exercises: ",e);

        } finally {
            if (c != null)
                c.close();
        }
        return customExercises;
    }


    @Override
    public void setUUID(String value){
        super.setUUID(value);

    }


    /**
     * Reads columns by name, so every query must select them. Only custom_exercise_id and user_id
     * are checked for presence.
     */
    public void toObject(Cursor c, DataFitnessCustomExercises obj) {

        if (cIndex(c, "custom_exercise_id") > -1) {
            obj.setPrimaryKey(c.getInt(cIndex(c, "custom_exercise_id")));
            obj.exId=obj.exerciseId;
        }

        if (cIndex(c, "user_id") > -1) {
            obj.userId = c.getLong(cIndex(c, "user_id"));
        }
        obj.exerciseName=(c.getString(cIndex(c, "exercise_name")));
        obj.exerciseDesc=(c.getString(cIndex(c, "exercise_desc")));
        obj.params=(c.getString(cIndex(c, "params")));
        obj.img=(c.getString(cIndex(c, "exercise_image")));
        obj.createdOn=(new Date(c.getLong(cIndex(c,"created_on"))));
        obj.updatedOn=(new Date(c.getLong(cIndex(c,"updated_on"))));
        // A stored 0 or less means not deleted, which mirrors the 0 that getContentValues writes
        // for a null deletedOn.
        if(c.getLong(cIndex(c,"deleted_on"))<=0l){
            obj.deletedOn=(null);
        }else{
            obj.deletedOn=(new Date(c.getLong(cIndex(c,"deleted_on"))));
        }
        obj.setUUID(c.getString(cIndex(c,"custom_exercise_uuid")));


        //Extra added tags
        obj.categoryId=(-1);
        obj.categoryImage="Custom";
        obj.primaryCategory="Custom";
        obj.otherCategories="";
        obj.difficulty="";
        obj.serverId=(c.getString(cIndex(c,"server_id")));
        if(obj.serverId==null){
            obj.serverId="";
        }

    }



    /**
     * updatedOn and createdOn must be non-null. A null deletedOn is written as 0, so the row still
     * appears in getCustomExercises.
     */
    public ContentValues getContentValues(boolean forUpdate) {
        ContentValues values = new ContentValues();
        values.put("custom_exercise_uuid", this.uuid);
        values.put("user_id",this.userId);
        values.put("exercise_name",this.exerciseName);
        values.put("exercise_desc", this.exerciseDesc);
        values.put("params", this.params);
        values.put("exercise_image", this.img);
        values.put("updated_on", this.updatedOn.getTime());
        if(this.deletedOn!=null) {
            values.put("deleted_on", this.deletedOn.getTime());
        }else{
            values.put("deleted_on",0);
        }
         values.put("created_on",this.createdOn.getTime());
        values.put("server_id",this.serverId);


        return values;
    }



    /**
     * Both bounds are exclusive, and deleted rows are included so that sync also sees deletions.
     * Unlike the other readers, it does not expand params into paramDetails.
     */
    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date start, Date end, Database db) {
        Cursor c = null;
        ArrayList<DataFitnessCustomExercises> customExercises = null;
        double sDate=start.getTime();
        double eDate=end.getTime();
        try {
            String selectQuery = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on,server_id,user_id" +
                    " from fitness_custom_exercises" +
                    " where updated_on>? and updated_on<?";

            SQLiteDatabase myDataBase = db.getReadableDatabase();

            c = myDataBase.rawQuery(selectQuery,new String[]{
                    String.valueOf(sDate),String.valueOf(eDate)
            });
            customExercises=new ArrayList<>();
            while (c.moveToNext()) {
                DataFitnessCustomExercises obj=new DataFitnessCustomExercises();
                toObject(c,obj);
                customExercises.add(obj);
            }

        }catch (Exception e){
            Log.e(TAG,"Exception while get data with date range: ",e);
        }finally {
            if (c != null)
                c.close();
        }
        return customExercises;
    }

    /**
     * Removes every row in the table with no filter; it returns true, or false if an exception
     * occurs.
     */
    @Override
    public boolean deleteAllData(Database db) {
        boolean deleted=false;

        try {
            SQLiteDatabase myDataBase = db.getWritableDatabase();
            myDataBase.execSQL("delete  from fitness_custom_exercises");
            return true;
        }catch (Exception e){
            Log.e(TAG,"Delete-log_bp_tracker",e);
            return deleted;
        }
    }

    @Override
    public Date getDeletedOn() {
        return this.deletedOn;
    }

    /**
     * With no database it returns the value held in memory. Otherwise it reads server_id for
     * exerciseId, and it returns "" when there is no row, the column is null or the query fails.
     */
    @Override
    public String getServerId(Database db) {
        String sId="";
        if(db==null){
            return this.serverId;
        }
        Cursor c=null;
        try {
            String selectQuery ="SELECT server_id from fitness_custom_exercises where custom_exercise_id=?";
            SQLiteDatabase database=db.getReadableDatabase();
            c=database.rawQuery(selectQuery,new String[]{this.exerciseId.toString()});
            if(c.getCount()>0){
                c.moveToFirst();
                String id=c.getString( cIndex(c, "server_id"));
                if(id!=null){
                    sId=id;
                }
            }

        }catch (Exception e){
            Log.e(TAG,"Exception while get server id: ",e);
        }finally {
            if(c!=null)
                c.close();
        }

        return sId;
    }

    /**
     * remoteid carries the local UUID, and id is added only once a server id is known. timestamp
     * is createdOn in milliseconds.
     */
    public JSONObject toJSONObject(){
        JSONObject object=new JSONObject();
        try {
            object.put("remoteid",this.uuid);
            object.put("exercise_name",this.exerciseName);
            object.put("type","custom_exercise");
            if(this.serverId!=null && this.serverId.length()>0) {
                object.put("id", this.serverId);
            }
            object.put("exercise_description",this.exerciseDesc);
            object.put("exercise_params",this.params);
            object.put("user_id",this.userId);
            object.put("timestamp",this.createdOn.getTime());
            // getYear counts from 1900, so the flag is sent only for a deletion date after 1900.
            if(deletedOn!=null && deletedOn.getYear()>0)
                object.put("deleted",true);



        }catch (Exception e){
            Log.e(TAG,e);
        }

        return object;
    }

}
