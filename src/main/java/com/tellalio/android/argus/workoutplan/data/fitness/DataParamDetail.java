/*
 * Loads one row of param_details into a DataParamDetail by its param_id. The lookup constructor
 * first sets default values and the requested key, then fills the name and data type through
 * toObject when a row exists.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;

public class DataParamDetail extends BaseDataEntity {

    private static final String TAG = DataParamDetail.class.getSimpleName();
    public Boolean selected=false;
    public Boolean dirty=false;
    public Integer paramId=-1;
    public String paramName="";
    public String paramDataType="";
    public String paramValue="";

    public DataParamDetail() {
        this.paramId = -1;
        this.paramName = "";
        this.paramDataType = "";
        this.paramValue = "";
        this.selected = false;
        this.dirty = false;
    }

    /**
     * If no row matches, paramId still holds the requested id and the other fields stay empty.
     */
    public DataParamDetail(Database db, Integer paramId) {
        Cursor cursor = null;
        this.paramId = -1;
        this.paramName = "";
        this.paramDataType = "";
        this.paramValue = "";
        this.selected = false;
        this.dirty = false;
        // The key is set before the query, so it is kept even when the lookup fails.
        this.setPrimaryKey(paramId);
        try {
            SQLiteDatabase database = db.getReadableDatabase();
            // param_value is not selected, so paramValue stays "" after this lookup.
            cursor = database.rawQuery("Select param_id,param_name,param_data_type from param_details where param_id=?", new String[]{paramId.toString()});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                toObject(cursor, this);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        this.paramId = pk;
    }

    public void toObject(Cursor cursor,DataParamDetail object){
        if(cIndex(cursor, "param_id") >-1)
            object.setPrimaryKey(cursor.getInt(cIndex(cursor, "param_id")));
        object.paramName= cursor.getString(cIndex(cursor, "param_name"));
        object.paramDataType= cursor.getString(cIndex(cursor, "param_data_type"));
        // param_value is read only when the cursor has that column, so toObject also works with
        // cursors from queries that include a value.
        if(cIndex(cursor, "param_value") >-1)
            object.paramValue= cursor.getString(cIndex(cursor, "param_value"));
    }

    @Override
    public void setUUID(String uuid) {

    }

    @Override
    public int insert(Database db) {
        return 0;
    }

    @Override
    public boolean update(Database db) {
        return false;
    }
}
