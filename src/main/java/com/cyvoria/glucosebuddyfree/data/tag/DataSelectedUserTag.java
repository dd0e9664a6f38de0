/*
 * Records which of the user's own tags, kept in tags_user, are attached to a log entry, storing
 * them in selected_user_tags with deleted_on for soft deletion. Reading by log joins tags_user, so
 * a selection drops out once either it or its user tag has a non-zero deleted_on; reading by tag
 * does no join. Insert does not record the new row id. getContentValues leaves deleted_on out when
 * it is null, so an update keeps the stored deletion marker. The log and tag readers attach a
 * DataTagsUser built from tag_uuid, but the date-range reader does not.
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

public class DataSelectedUserTag extends DataTag implements IDataSync {
    /**
     * Has no initial value and stays null until setPrimaryKey or toObject sets it; update needs it
     * non-null.
     */
    public Integer selected_tag_id;
    public String log_uuid;
    public DataTagsUser localTag;

    /**
     * Newest-updated first. Both t.deleted_on and ut.deleted_on must be 0, so a selection whose
     * user tag was deleted is left out even when the selection itself is live. Returns an empty
     * list when none match.
     */
    public ArrayList<DataSelectedUserTag> getTagsOnLogUUID(String logUUID, Database DB) {
        String sql = "select " +
                "t.selected_tag_id,t.user_id,t.tag_uuid,t.log_uuid,t.timezone, t.created_on,t.updated_on,t. deleted_on " +
                "FROM selected_user_tags t inner join tags_user ut on t.tag_uuid=ut.tag_uuid where  t.deleted_on=0 and t.log_uuid=? and ut.deleted_on=0 order by t.updated_on desc";

        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[]{logUUID});
        ArrayList<DataSelectedUserTag> returnValue = new ArrayList<DataSelectedUserTag>();
        while (c.moveToNext()) {

            DataSelectedUserTag log = new DataSelectedUserTag();
            toObject(c, log);
            log.localTag = new DataTagsUser(log.tag_uuid, DB);
            returnValue.add(log);

        }

        c.close();
        return returnValue;
    }

    /**
     * There is no join with tags_user here, so selections of a deleted user tag are still
     * returned. Returns null rather than an empty list when no row matches.
     */
    public ArrayList<DataSelectedUserTag> getTagsOnTagUUID(String tagUUID, Database DB) {
        String sql = "select " +
                "selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on " +
                "FROM selected_user_tags where  deleted_on=0 and tag_uuid=? order by updated_on desc";

        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[]{tagUUID});
        ArrayList<DataSelectedUserTag> returnValue = null;
        if (c.getCount() > 0)
            returnValue = new ArrayList<DataSelectedUserTag>();
        while (c.moveToNext()) {

            DataSelectedUserTag log = new DataSelectedUserTag();
            toObject(c, log);
            log.localTag = new DataTagsUser(log.tag_uuid, DB);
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
            long rowId = writeable.insert("selected_user_tags", null, getContentValues(false));
            // Returns 1 on success instead of the row id and leaves selected_tag_id unset. A later
            // update on the same object therefore needs the key loaded first, for example through
            // the two-argument getPrimayKeyModifiedDateOnUUID.
            returnValue = rowId == -1 ? -1 : 1;
        } catch (Exception e) {
            Log.e("Insert-selected_user_tags", e.getMessage());
            returnValue = -1;
        }


        return returnValue;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        selected_tag_id = pk;
    }
    @Override
    public boolean update(Database DB) {
        boolean returnValue = true;

        // Perform the update
        try {
            SQLiteDatabase writeable = DB.getWritableDatabase();
            // Returns true even when no row matches; only an exception gives false.
            writeable.update("selected_user_tags", getContentValues(true), "selected_tag_id=?", new String[]{selected_tag_id.toString()});
        } catch (Exception e) {
            Log.e("Update-selected_user_tags", e.getMessage());
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
        return null;
    }

    /**
     * Returns the first row for the tag and log pair, deleted rows included, as {key as text,
     * formatted updated_on}, or null when no row matches.
     */
    public String[] getPrimayKeyModifiedDateOnUUID(String tagUUID, String logUUID, Database DB) {
        String returnValue[] = null;
        String sql = "Select selected_tag_id, updated_on from selected_user_tags where tag_uuid=? and log_uuid=?";

        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();
        Cursor c = readable.rawQuery(sql, new String[]{tagUUID, logUUID});
        if (c.getCount() > 0) {
            c.moveToFirst();
            Integer key = c.getInt(0);
            Date modified_on = new Date(c.getLong(1));
            returnValue = new String[]{key.toString(), Globals.getInstance().getFormatedDateString(modified_on, R.string.date_format)};
        }
        c.close();

        return returnValue;
    }


    public void toObject(Cursor c, DataSelectedUserTag object) {
        DataSelectedUserTag entity = object;

        if (cIndex(c, "selected_tag_id") > -1)
            entity.setPrimaryKey(c.getInt(cIndex(c, "selected_tag_id")));
        entity.setUUID(c.getString(cIndex(c, "tag_uuid")));
        entity.user_id = c.getInt(cIndex(c, "user_id"));
        entity.log_uuid = c.getString(cIndex(c, "log_uuid"));
        entity.time_zone = c.getString(cIndex(c, "timezone"));
        entity.created_on = new Date(c.getLong(cIndex(c, "created_on")));
        entity.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
        // A deleted_on of 0 or less means live and becomes null.
        if (c.getLong(cIndex(c, "deleted_on")) <= 0)
            entity.deleted_on = null;
        else
            entity.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
    }

    /**
     * deleted_on is written only when set. When it is null the column is left out, so an update
     * keeps whatever deletion marker is stored and an insert gets the table's default for that
     * column.
     */
    public ContentValues getContentValues(boolean isUpdating) {
        // Create the ContentValues object
        ContentValues cp = new ContentValues();
        cp.put("user_id", user_id);
        cp.put("timezone", time_zone);
        cp.put("log_uuid", log_uuid);

        cp.put("updated_on", updated_on.getTime());
        if (deleted_on != null)
            cp.put("deleted_on", deleted_on.getTime());
        cp.put("created_on", created_on.getTime());
       cp.put("tag_uuid", tag_uuid);

        return cp;
    }

    /**
     * Rows with updated_on strictly between the bounds, deleted ones included, or null when none
     * match; localTag is not filled here.
     */
    @Override
    public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate, Date toDate, Database DB) {
// create sql query
        String sql = "select " +
                "selected_tag_id,user_id,tag_uuid,log_uuid,timezone, created_on,updated_on,deleted_on " +
                "FROM selected_user_tags where updated_on>? and updated_on<?";
        // Convert Date parameters to milliseconds
        double from = fromDate.getTime();
        double to = toDate.getTime();
        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();
        // Execute the query
        Cursor c = readable.rawQuery(sql, new String[]{String.valueOf(from), String.valueOf(to)});
        // Create the return ArrayList
        ArrayList<DataSelectedUserTag> returnValue = null;
        if (c.getCount() > 0)
            returnValue = new ArrayList<DataSelectedUserTag>();
        while (c.moveToNext()) {
            DataSelectedUserTag log = new DataSelectedUserTag();
            toObject(c, log);
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }

    /**
     * Deletes every row of selected_user_tags; returns false only if an exception is raised.
     */
    @Override
    public boolean deleteAllData(Database DB) {
        boolean returnValue = true;

        // Perform the delete
        try {
            String sql = "delete  from selected_user_tags";

            // Open connection in writeable mode
            SQLiteDatabase writeable = DB.getWritableDatabase();


            writeable.execSQL(sql);
        } catch (Exception e) {
            Log.e("Delete-selected_user_tags", e.getMessage());
            returnValue = false;
        }

        return returnValue;
    }
}
