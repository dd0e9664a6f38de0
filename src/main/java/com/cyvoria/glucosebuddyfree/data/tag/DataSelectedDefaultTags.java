/*
 * Records which default tags are attached to a log entry in selected_default_tags, using
 * deleted_on for soft deletion. getContentValues writes a null deleted_on as 0, and toObject maps
 * any value of 0 or less back to null. That round trip lets the deleted_on=0 filter in
 * getTagsOnLogUUID find exactly the rows not marked deleted. The list readers attach a
 * DataTagsDefault built from each row's tag_uuid.
 */
package com.cyvoria.glucosebuddyfree.data.tag;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.IDataSync;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;

public class DataSelectedDefaultTags extends DataTag implements IDataSync {
    /**
     * Primary key; it starts at 0 and is replaced by the generated row id, or -1, after insert.
     */
    public Integer selected_tag_id =0;
    public String log_uuid ="";
    /**
     * Tag details for tag_uuid; only the list readers set it, and toObject does not.
     */
    public DataTagsDefault defaultTag;

    /**
     * Live selections for one log, most recently updated first, with an empty list when none
     * match. Each row also gets a DataTagsDefault constructed from its tag_uuid.
     */
    public ArrayList<DataSelectedDefaultTags> getTagsOnLogUUID(String logUUID,Database DB){
        String sql = "select " +
                "selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on " +
                "FROM selected_default_tags where  deleted_on=0 and log_uuid=? order by updated_on desc";

        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[]{logUUID});
        ArrayList<DataSelectedDefaultTags> returnValue = new ArrayList<DataSelectedDefaultTags>();
        while (c.moveToNext()) {

            DataSelectedDefaultTags log = new DataSelectedDefaultTags();
            toObject(c,log);
            log.defaultTag=new DataTagsDefault(log.tag_uuid,DB);
            returnValue.add(log);

        }

        c.close();
        return returnValue;
    }

    @Override
    public int insert(Database DB) {
        int returnValue;

        // Perform the insert
        try {
            SQLiteDatabase writeable = DB.getWritableDatabase();
            // insert returns -1 on failure, and that value is stored in selected_tag_id too.
            selected_tag_id = (int) writeable.insert("selected_default_tags", null, getContentValues(false));
            returnValue = selected_tag_id;
        }
        catch (Exception e) {
            Log.e("Insert-selected_default_tags", e.getMessage());
            returnValue = -1;
        }


        return returnValue;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        selected_tag_id=pk;
    }

    @Override
    public boolean update(Database DB) {
        boolean returnValue = true;

        // Perform the update
        try {
            SQLiteDatabase writeable = DB.getWritableDatabase();
            // Returns true even if no row has this key; only an exception gives false.
            writeable.update("selected_default_tags", getContentValues(true), "selected_tag_id=?", new String[] {selected_tag_id.toString()});
        }
        catch (Exception e) {
            Log.e("Update-selected_default_tags", e.getMessage());
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * This single-UUID form always returns null; the two-argument overload below is the one that
     * queries.
     */
    @Override
    public String[] getPrimayKeyModifiedDateOnUUID(String UUID,Database DB) {
        return null;
    }

    /**
     * Looks up by the pair of tag and log UUIDs, with no deleted_on condition, so deleted rows
     * match too. Returns null when nothing matches. Otherwise it reads only the first row and
     * returns {selected_tag_id as text, updated_on formatted with R.string.date_format}.
     */
    public String[] getPrimayKeyModifiedDateOnUUID(String tagUUID,String logUUID,Database DB){
        String returnValue[] = null;
        String sql = "Select selected_tag_id, updated_on from selected_default_tags where tag_uuid=? and log_uuid=?";

        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();
        Cursor c = readable.rawQuery(sql, new String[]{tagUUID,logUUID});
        if (c.getCount() > 0) {
            c.moveToFirst();
            Integer key = c.getInt(0);
            Date modified_on = new Date(c.getLong(1));
            returnValue= new String[] {key.toString(), Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format )};
        }
        c.close();

        return returnValue;
    }



    public void toObject(Cursor c, DataSelectedDefaultTags object) {
        DataSelectedDefaultTags entity = object;

        if (cIndex(c, "selected_tag_id") > -1)
            entity.setPrimaryKey(c.getInt(cIndex(c, "selected_tag_id")));
        // The inherited setUUID writes tag_uuid, so the tag key comes from the tag_uuid column.
        entity.setUUID(c.getString(cIndex(c, "tag_uuid")));
        entity.user_id = c.getInt(cIndex(c, "user_id"));
        entity.log_uuid = c.getString(cIndex(c, "log_uuid"));
        entity.time_zone = c.getString(cIndex(c, "timezone"));
        entity.created_on = new Date(c.getLong(cIndex(c, "created_on")));
        entity.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
        // 0 is the stored marker for not deleted and becomes null here; negative values are
        // treated the same way.
        if ( c.getLong(cIndex(c, "deleted_on"))<=0)
            entity.deleted_on=null;
        else
            entity.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
    }

    /**
     * Insert and update write the same columns, and selected_tag_id is never written. updated_on
     * and created_on must be set. A null deleted_on is written as 0 so the row passes the
     * deleted_on=0 filters.
     */
    public ContentValues getContentValues(boolean isUpdating) {
        ContentValues cp = new ContentValues();
        cp.put("user_id", user_id);
        cp.put("timezone", time_zone);
        cp.put("log_uuid", log_uuid);

        cp.put("updated_on", updated_on.getTime());
        if (deleted_on !=null)
            cp.put("deleted_on", deleted_on.getTime());
        else
            cp.put("deleted_on", 0);
        cp.put("created_on", created_on.getTime());
        cp.put("tag_uuid", tag_uuid);
        return cp;
    }

    /**
     * Rows whose updated_on lies strictly between the two dates, deleted ones included. Returns
     * null rather than an empty list when nothing matches.
     */
    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate,Database DB) {
        String sql = "select " +
                "selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on " +
                "FROM selected_default_tags where updated_on>? and updated_on<?";
        double from = fromDate.getTime();
        double to = toDate.getTime();
        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();
        // Execute the query
        Cursor c = readable.rawQuery(sql, new String[] { String.valueOf(from), String.valueOf(to) });
        // Create the return ArrayList
        ArrayList<DataSelectedDefaultTags> returnValue = null;
        if (c.getCount() > 0)
            returnValue = new ArrayList<DataSelectedDefaultTags>();
        // Iterate through the Cursor using moveToNext() to move the pointer through the Cursor
        while (c.moveToNext()) {
            DataSelectedDefaultTags log = new DataSelectedDefaultTags();
            toObject(c,log);
            log.defaultTag=new DataTagsDefault(log.tag_uuid,DB);
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }
    /**
     * Removes every row of selected_default_tags, not only this object's; returns false only if an
     * exception is raised.
     */
    @Override
    public boolean deleteAllData(Database DB) {
        boolean returnValue = true;

        // Perform the delete
        try {
            String sql = "delete  from selected_default_tags";

            // Open connection in writeable mode
            SQLiteDatabase writeable = DB.getWritableDatabase();


            writeable.execSQL(sql);
        }
        catch (Exception e) {
            Log.e("Delete-selected_default_tags", e.getMessage());
            returnValue = false;
        }

        return returnValue;
    }
}
