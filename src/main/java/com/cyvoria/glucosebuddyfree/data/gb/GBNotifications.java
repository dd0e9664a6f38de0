/*
 * Maps rows of the notifications table to GBNotifications objects and writes them back. Most
 * readers run a parameterised query, walk the cursor and fill one object per row through toObject.
 * The group summary instead fills its fields by hand and then runs a second query per group to
 * gather repeat values. Writes go through getContentValues, which turns the three Date fields into
 * epoch milliseconds; toObject turns those longs back into Dates, so both must agree on column
 * names. Insert stores the generated row id in notification_id, which update and delete then use
 * as their key.
 */
package com.cyvoria.glucosebuddyfree.data.gb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;

import java.util.ArrayList;
import java.util.Date;

public class GBNotifications extends BaseDataEntity {

    public Integer notification_id;
    public String uuid;
    public Integer notification_type;
    public String notification_text;
    public String notification_event;
    public String notification_sound;
    public String groupId;
    public Integer repeat;
    public Date notification_time;
    public Date created_on;
    public Date updated_on;
    public Integer active;
    public boolean selected;
    public boolean dirty;
    public ArrayList<String> repeatDays;
    public ArrayList<GBNotifications> items;
    /**
     * Gives the text and number fields non-null defaults and creates an empty items list. The
     * three Date fields stay null, so they must be set before getContentValues is called.
     */
    public GBNotifications () {
        notification_id = 0;
        notification_event = "";
        notification_text = "";
        notification_sound = "";
        groupId = "";
        active = 0;
        repeat = 0;
        notification_type = 0;
        dirty = false;
        items = new ArrayList<GBNotifications>();
    }
    // Constructors
    public GBNotifications(Integer primaryKey, Database DB){
        // Loads the row whose notification_id equals primaryKey. This constructor does not run the
        // no-arg one, so on a miss every field stays null, items included. primaryKey must not be
        // null because toString is called on it.
        String sql = "Select " +
                "notification_id,notification_uuid,notification_type ," +
                "notification_text , repeat , notification_time" +
                " ,notification_event,notification_sound, created_on, updated_on," +
                "group_id,active" +
                " from notifications where notification_id=?";

        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[] {primaryKey.toString()});

        // Only the first matching row is read, and a count of zero leaves the object unfilled.
        if (c.getCount() > 0) {
            c.moveToFirst();
            toObject(c, this);
        }

        c.close();

    }
    public ArrayList<GBNotifications> getAllDataGroupByGroupId(Database DB){
        // Returns one object per group_id, newest created_on first. notification_id, uuid, repeat
        // and the timestamps are not selected, so they keep the no-arg defaults or stay null. With
        // group by and bare columns, SQLite picks which row of each group supplies the values.
        String sql = "Select " +

                "notification_type ," +
                "notification_text , notification_time" +
                " ,notification_event,notification_sound, " +
                "group_id,active" +
                " from notifications group by group_id  order by created_on desc";

        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, null);
        ArrayList<GBNotifications> returnValue = new ArrayList<GBNotifications>();
        while (c.moveToNext()) {

            GBNotifications calendar = new GBNotifications();
            calendar.notification_type = c.getInt(cIndex(c, "notification_type"));
            calendar.notification_text =c.getString(cIndex(c, "notification_text"));
            calendar.notification_event=c.getString(cIndex(c, "notification_event"));
            calendar.notification_sound=c.getString(cIndex(c, "notification_sound"));
            // Stored as epoch milliseconds, the same form getContentValues writes.
            calendar.notification_time=new Date(c.getLong(cIndex(c, "notification_time")));
            calendar.groupId=c.getString(cIndex(c, "group_id"));
            calendar.active =c.getInt(cIndex(c, "active"));
            // One more query per group collects that group's repeat values, so a list of n groups
            // costs n+1 queries.
            calendar.repeatDays =getRepeatDays(DB,calendar.groupId);
            returnValue.add(calendar);
        }

        c.close();
        return returnValue;
    }

    public ArrayList<String> getRepeatDays(Database DB, String groupId) {
        // Collects the repeat column of every row in the group, newest first, as decimal strings.
        // For example, rows with repeat 2 and then 5, created in that order, give ["5","2"]. A
        // group with no rows gives an empty list.
        String sql = "Select " +

                "repeat " +
                " from notifications where group_id=? " +
                " order by created_on desc";

        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[] {groupId});
        ArrayList<String> returnValue = new ArrayList<String>();
        while (c.moveToNext()) {

            String x = String.format("%d", c.getInt(cIndex(c, "repeat")));
            returnValue.add(x);
        }

        c.close();
        return returnValue;
    }

    /**
     * Every row of one group, newest first, each filled by toObject. An unknown group id gives an
     * empty list.
     */
    public ArrayList<GBNotifications> getNotificationsWithGroup (String gId,Database DB) {
// Set the sql query
        String sql = "Select " +
                "notification_id,notification_uuid,notification_type ," +
                "notification_text , repeat , notification_time" +
                " ,notification_event,notification_sound, created_on, updated_on," +
                "group_id,active" +
                " from notifications where group_id=? " +
                " order by created_on desc";
        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[] {gId});

        ArrayList<GBNotifications> returnValue = new ArrayList<GBNotifications>();

        while (c.moveToNext()) {

            GBNotifications calendar = new GBNotifications();
            toObject(c, calendar);
            returnValue.add( calendar);

        }
        c.close();
        return returnValue;
    }
    /**
     * Only rows with active equal to 1; any other value, 0 included, is left out.
     */
    public ArrayList<GBNotifications> getAllActiveNotifications (Database DB) {
// Set the sql query
        String sql = "Select " +
                "notification_id,notification_uuid,notification_type ," +
                "notification_text , repeat , notification_time" +
                " ,notification_event,notification_sound, created_on, updated_on," +
                "group_id,active" +
                " from notifications where active=1 " +
                " order by created_on desc";
        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, null);

        ArrayList<GBNotifications> returnValue = new ArrayList<GBNotifications>();

        while (c.moveToNext()) {

            GBNotifications calendar = new GBNotifications();
            toObject(c, calendar);
            returnValue.add( calendar);

        }
        c.close();
        return returnValue;
    }
    /**
     * Rows whose notification_event equals event exactly and whose active is 1, newest first.
     */
    public ArrayList<GBNotifications> getNotificationWithEvent(String event,Database DB){
// Set the sql query
        String sql = "Select " +
                "notification_id,notification_uuid,notification_type ," +
                "notification_text , repeat , notification_time" +
                " ,notification_event,notification_sound, created_on, updated_on,group_id,active" +
                " from notifications where notification_event=? and active=1" +
                " order by created_on desc";
        // Open connection in readable mode
        SQLiteDatabase readable = DB.getReadableDatabase();

        Cursor c = readable.rawQuery(sql, new String[] { event });

        ArrayList<GBNotifications> returnValue = new ArrayList<GBNotifications>();

        while (c.moveToNext()) {

            GBNotifications calendar = new GBNotifications();
            toObject(c, calendar);
            returnValue.add( calendar);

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
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted, so notification_id
            // then holds -1 as well. The long row id is narrowed to int.
            notification_id = (int) writeable.insert("notifications", null, getContentValues(false));
            returnValue =notification_id;
        }
        catch (Exception e) {
            // On an exception notification_id keeps its previous value, and only the return value
            // signals the failure.
            Log.e("Insert-notifications", e.getMessage());
            returnValue = -1;
        }


        return returnValue;
    }

    @Override
    public boolean update(Database DB) {
        boolean returnValue = true;

        // Perform the update
        try {
            SQLiteDatabase writeable = DB.getWritableDatabase();
            // Returns true even when no row has this notification_id; only an exception gives
            // false. notification_id must be non-null.
            writeable.update("notifications", getContentValues(true), "notification_id=?", new String[] {notification_id.toString()});
        }
        catch (Exception e) {
            Log.e("Update-notifications", e.getMessage());
            returnValue = false;
        }

        return returnValue;
    }

    public boolean delete(Database DB) {
        boolean returnValue = true;

        // Perform the delete
        try {
            SQLiteDatabase writeable = DB.getWritableDatabase();
            // As with update, a missing row still returns true.
            writeable.delete("notifications", "notification_id=?", new String[] {notification_id.toString()});
        }
        catch (Exception e) {
            Log.e("Delete-notifications", e.getMessage());
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        notification_id = pk;
    }

    @Override
    public void setUUID(String UUID) {
        uuid = UUID;
    }

    /**
     * isUpdating does not change the output: inserts and updates write the same columns,
     * created_on included. notification_time, updated_on and created_on must be non-null because
     * getTime is called on each. notification_id is left out, so insert and update never write it.
     */
    public ContentValues getContentValues( boolean isUpdating) {
        // Create the ContentValues object
        ContentValues cp = new ContentValues();
        cp.put("notification_type",notification_type);
        cp.put("notification_text",notification_text);
        cp.put("notification_event",notification_event);
        cp.put("notification_sound",notification_sound);
        cp.put("repeat",repeat);
        cp.put("notification_time",notification_time.getTime());
        cp.put("updated_on", updated_on.getTime());
        cp.put("created_on", created_on.getTime());
        cp.put("notification_uuid", uuid);
        cp.put("group_id",groupId);
        cp.put("active",active);


        return cp;
    }

    /**
     * Fills object from the cursor's current row. The primary key is read only when cIndex gives
     * an index above -1, which lets cursors without notification_id reuse this method. Every other
     * column is read unconditionally.
     */
    public void toObject(Cursor c, GBNotifications object) {
        if (cIndex(c, "notification_id") > -1)
            object.setPrimaryKey(c.getInt(cIndex(c, "notification_id")));
        object.setUUID(c.getString(cIndex(c, "notification_uuid")));
        object.notification_type = c.getInt(cIndex(c, "notification_type"));
        object.notification_text =c.getString(cIndex(c, "notification_text"));
        object.notification_event=c.getString(cIndex(c, "notification_event"));
        object.notification_sound=c.getString(cIndex(c, "notification_sound"));
        object.repeat=c.getInt(cIndex(c, "repeat"));
        object.notification_time=new Date(c.getLong(cIndex(c, "notification_time")));
        object.created_on=new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on=new Date(c.getLong(cIndex(c, "updated_on")));
        object.groupId=c.getString(cIndex(c, "group_id"));
        object.active =c.getInt(cIndex(c, "active"));

    }

}
