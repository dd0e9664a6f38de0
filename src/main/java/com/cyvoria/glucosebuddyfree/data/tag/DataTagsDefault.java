package com.cyvoria.glucosebuddyfree.data.tag;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.data.Database;

import java.util.Date;

/**
 * One row of the tags table: the tags shipped with the app (tags.txt). Like the other tables,
 * deleted_on is 0 in the table for live rows and null in memory.
 */
public class DataTagsDefault extends DataTag {
    public Integer tag_id = 0;
    public Integer sort_order = 0;

    public DataTagsDefault() {
    }

    /**
     * Loads the tag with this uuid. If no row matches, the fields keep their initial values.
     */
    public DataTagsDefault(String tagUUID, Database DB) {
        String sql = "select tag_id,tag_uuid,tag_name,user_id,timezone,sort_order,created_on,updated_on,deleted_on from tags where tag_uuid=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{tagUUID});
        if (c.moveToFirst())
            toObject(c, this);
        c.close();
    }

    @Override
    public int insert(Database DB) {
        try {
            tag_id = (int) DB.getWritableDatabase().insert("tags", null, getContentValues());
        } catch (Exception e) {
            Log.e("Insert-tags", e.getMessage());
            tag_id = -1;
        }
        return tag_id;
    }

    @Override
    public boolean update(Database DB) {
        try {
            DB.getWritableDatabase().update("tags", getContentValues(), "tag_id=?", new String[]{tag_id.toString()});
            return true;
        } catch (Exception e) {
            Log.e("Update-tags", e.getMessage());
            return false;
        }
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        tag_id = pk;
    }

    public void toObject(Cursor c, DataTagsDefault object) {
        object.setPrimaryKey(c.getInt(cIndex(c, "tag_id")));
        object.setUUID(c.getString(cIndex(c, "tag_uuid")));
        object.tag_name = c.getString(cIndex(c, "tag_name"));
        object.user_id = c.getInt(cIndex(c, "user_id"));
        object.time_zone = c.getString(cIndex(c, "timezone"));
        object.sort_order = c.getInt(cIndex(c, "sort_order"));
        object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
        long deleted = c.getLong(cIndex(c, "deleted_on"));
        object.deleted_on = deleted <= 0 ? null : new Date(deleted);
    }

    /**
     * created_on and updated_on must be set. A null deleted_on is written as 0.
     */
    public ContentValues getContentValues() {
        ContentValues cp = new ContentValues();
        cp.put("tag_uuid", tag_uuid);
        cp.put("tag_name", tag_name);
        cp.put("user_id", user_id);
        cp.put("timezone", time_zone);
        cp.put("sort_order", sort_order);
        cp.put("created_on", created_on.getTime());
        cp.put("updated_on", updated_on.getTime());
        cp.put("deleted_on", deleted_on != null ? deleted_on.getTime() : 0);
        return cp;
    }
}
