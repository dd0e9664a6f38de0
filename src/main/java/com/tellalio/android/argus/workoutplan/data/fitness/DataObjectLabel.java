/*
 * Maps rows of the object_labels table to DataObjectLabel objects and writes them back. The lookup
 * constructors and getDataWithDateRange read rows and fill objects through toObject, and insert
 * and update write through getContentValues. Dates are stored as epoch milliseconds. A deleted_on
 * of 0 marks a label that is not deleted; toObject turns it into a null deletedOn, and
 * getContentValues turns a null back into 0. update depends on getServerId to keep a stored
 * server_id when this object has none.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.IDataSync;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;

import java.util.ArrayList;
import java.util.Date;

public class DataObjectLabel extends BaseDataEntity implements IDataSync {
    private static final String TAG = DataObjectLabel.class.getSimpleName();
    /**
     * A value of -1 means no row has been loaded. The key is only set by setPrimaryKey, which
     * toObject calls.
     */
    public Integer objectLabelId= -1;
    public String labelType="";
    public String objectType= "";
    public String objectUuid= "";
    public String uuid="";
    public Integer sortOrder=-1;
    public String serverId="";
    public Date updatedOn=new Date();
    /**
     * The field starts as the current time. The no-argument constructor resets it to null, but the
     * lookup constructors do not, so it keeps the current time when no row matches.
     */
    public Date deletedOn=new Date();
    public Date createdOn = new Date();
    public Boolean dirty=false;
    public DataFitnessExercise exercise;
    public DataFitnessWorkout workout;

    public DataObjectLabel(){
        this.objectLabelId = -1;
        this.labelType="";
        this.objectType="";
        this.objectUuid="";
        this.sortOrder=-1;
        this.serverId="";
        this.dirty=false;
        this.updatedOn=new Date();
        this.deletedOn=null;
        this.createdOn=new Date();
    }

    /**
     * Loads the favorite label of one exercise. If no row matches, or the query throws, the fields
     * keep their initial values and objectLabelId stays -1.
     */
    public DataObjectLabel(String exerciseUuId, Database db){
        Cursor cursor=null;
        try{
            SQLiteDatabase database=db.getReadableDatabase();
            // Only the first matching row is read, even if several match.
            cursor = database.rawQuery("Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id,uuid from object_labels where object_uuid=?  and object_type='exercise' and label_type='favorite'", new String[]{exerciseUuId});
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                toObject(cursor,this);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Exception: ", e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * The general form of the lookup above, with the object type and label type passed in as query
     * arguments.
     */
    public DataObjectLabel(String objectID,String objectType,String labelID,Database db){
        Cursor cursor=null;
        try{
            SQLiteDatabase database=db.getReadableDatabase();
            cursor = database.rawQuery("Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id,uuid from object_labels where object_uuid=?  and object_type=? and label_type=?", new String[]{objectID,objectType,labelID});
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                toObject(cursor,this);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Exception: ", e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
    }

    @Override
    public void setUUID(String uuid) {
        this.objectUuid=uuid;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        this.objectLabelId=pk;
    }

    @Override
    public int insert(Database db) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the long is cast to
        // int here.
        return (int)db.getWritableDatabase().insert("object_labels", null, getContentValues(false));
    }

    @Override
    public boolean update(Database db) {
        try{
            // With no server id in memory, the stored value is read first. This keeps the update,
            // which writes every column, from blanking a server_id already saved for this row.
            if(this.serverId.length()<1)
                this.serverId=getServerId(db);
            db.getWritableDatabase().update("object_labels", getContentValues(true), "object_label_id=?",new String[]{this.objectLabelId.toString()});
            return true;
        }
        catch (Exception e){
            Log.e(TAG, "Update-object_labels : ", e);
            return false;
        }
    }

    /**
     * Rows whose deleted_on is nonzero are skipped, so a favorite that has been soft-deleted
     * counts as absent.
     */
    public boolean exerciseExistsInFavorite(String exerciseUuid,Database db){
        Cursor cursor=null;
        try{
            SQLiteDatabase database=db.getReadableDatabase();
            cursor = database.rawQuery("Select object_label_id from object_labels where object_uuid=? and deleted_on=0 and object_type='exercise' and label_type='favorite'", new String[]{exerciseUuid});
            if(cursor.getCount()>0)
                return true;
        }
        catch (Exception e){
            Log.e(TAG, "Exception to find exercise exists in favorite: ", e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return false;
    }

    /**
     * Columns are found by name, so the order of the SELECT does not matter. object_label_id is
     * read only if the cursor has that column.
     */
    public void toObject(Cursor cursor,DataObjectLabel object){
        if(cIndex(cursor, "object_label_id") >-1)
            object.setPrimaryKey(cursor.getInt(cIndex(cursor, "object_label_id")));
        object.objectUuid= cursor.getString(cIndex(cursor, "object_uuid"));
        object.labelType= cursor.getString(cIndex(cursor, "label_type"));
        object.objectType= cursor.getString(cIndex(cursor, "object_type"));
        object.sortOrder=cursor.getInt(cIndex(cursor, "sort_order"));
        object.serverId = cursor.getString(cIndex(cursor, "server_id"));
        object.createdOn = new Date(cursor.getLong(cIndex(cursor, "created_on")));
        object.updatedOn=new Date(cursor.getLong(cIndex(cursor, "updated_on")));
        object.deletedOn = new Date(cursor.getLong(cIndex(cursor, "deleted_on")));
        // Example: a stored 0 gives deletedOn null, and a stored 1500 gives a Date 1500 ms after
        // the epoch.
        if(cursor.getLong(cIndex(cursor, "deleted_on"))<=0)
            object.deletedOn=null;
        else
            object.deletedOn= new Date(cursor.getLong(cIndex(cursor, "deleted_on")));
        object.serverId= cursor.getString(cIndex(cursor,"server_id"));
        object.uuid=cursor.getString(cIndex(cursor,"uuid"));
        // A null server_id becomes "" so that the length check in update cannot throw.
        if(object.serverId==null)
            object.serverId="";
    }

    @Override
    public boolean deleteAllData(Database db) {
        try {
            SQLiteDatabase database=db.getWritableDatabase();
            String sql="delete  from object_labels";
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.format("Error occurred while deleting all data from the database (\"%s\")", "delete  from object_labels"), e);
            return false;
        }
    }

    @Override
    public ArrayList<DataObjectLabel> getDataWithDateRange(Date from, Date to,Database db) {
        Cursor cursor=null;
        // The epoch milliseconds are widened to double and then passed to the query as text.
        double l1 = from.getTime();
        double l2 = to.getTime();
        ArrayList<DataObjectLabel> objects=null;
        try{
            SQLiteDatabase database=db.getReadableDatabase();
            cursor = database.rawQuery("Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id, uuid from object_labels where (updated_on>? and updated_on<?)", new String[]{String.valueOf(l1), String.valueOf(l2)});
            objects = new ArrayList<DataObjectLabel>();
            while (cursor.moveToNext()) {
                DataObjectLabel object = new DataObjectLabel();
                toObject(cursor, object);
                objects.add(object);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Exception while get data with date range: ", e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return objects;
    }

    /**
     * forUpdate is not read. object_label_id is never put, so update leaves the row key unchanged.
     */
    public ContentValues getContentValues(boolean forUpdate)
    {
        ContentValues values=new ContentValues();
        values.put("label_type", labelType);
        values.put("object_uuid", objectUuid);
        values.put("object_type", objectType);
        values.put("sort_order", sortOrder);
        values.put("updated_on", updatedOn.getTime());
        // A null deletedOn is stored as 0, the same value that toObject and
        // exerciseExistsInFavorite treat as not deleted.
        if (deletedOn!=null)
            values.put("deleted_on", deletedOn.getTime());
        else
            values.put("deleted_on", 0);
        values.put("created_on", createdOn.getTime());
        values.put("server_id",this.serverId);
        values.put("uuid", this.uuid);
        return values;
    }

    @Override
    public String getServerId(Database db) {
        if(db==null)
            return this.serverId;
        Cursor cursor=null;
        String serverId="";
        try{
            SQLiteDatabase database=db.getReadableDatabase();
            cursor = database.rawQuery("SELECT server_id from object_labels where object_label_id=?", new String[]{this.objectLabelId.toString()});
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                serverId=cursor.getString(cIndex(cursor,"server_id"));
                if(serverId==null)
                    serverId="";
            }
        }
        catch (Exception e){
            Log.e(TAG, "Exception to get server ID: ", e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return serverId;
    }

    @Override
    public Date getDeletedOn() {
        return this.deletedOn;
    }
}
