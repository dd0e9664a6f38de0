/*
 * Stores weight readings in log_wt_tracker and reads them back. insert and update write every
 * field from getContentValues, and update matches the row by log_wt_id. getHistoryData runs a
 * date-range query and turns each cursor row into a new object through toObject. Dates are stored
 * as epoch milliseconds, so the range query compares numbers. insert and update both log
 * exceptions instead of throwing them.
 */
package com.cyvoria.glucosebuddyfree.data.wt;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;

import java.util.ArrayList;
import java.util.Date;

/**
 * One weight and body-measurement reading in log_wt_tracker. A measurement of 0 means not taken;
 * dress_size uses -1 for that, since 0 is a size.
 */
public class DataLogWTTracker extends BaseDataEntity {

	/** -1 marks a reading that has not been saved; insert replaces it with the row id. */
	public Integer log_weight_id = -1;
	public String uuid = "";
	public Integer user_id = -1;
	/**
	 * Kilograms; the weight screen converts pounds before storing and after loading.
	 */
	public float weight = 0;
	public float bmi = 0;
	public Float body_fat = 0f;
	public float abdomen = 0;
	public float arms = 0;
	public float calf = 0;
	public float chest = 0;
	public Integer dress_size = -1;
	public float hip = 0;
	public float neck = 0;
	public float thigh = 0;
	public float waist = 0;
	public String notes = "";
	public String time_zone = "";

	/**
	 * Local reading time; reading_on_utc holds its UTC conversion. Both are set by the weight
	 * screen when it saves.
	 */
	public Date reading_on;
	public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	public Date deleted_on;

	public boolean dirty;

	@Override
	public int insert(Database DB) {
		try {
			// SQLiteDatabase.insert returns -1 on a failed insert, the same value an exception
			// leaves below.
			log_weight_id = (int) DB.getWritableDatabase().insert("log_wt_tracker", null, getContentValues());
		} catch (Exception e) {
			Log.e("Insert-log_wt_tracker", e.getMessage());
			log_weight_id = -1;
		}
		return log_weight_id;
	}

	@Override
	public boolean update(Database DB) {
		try {
			// The column is log_wt_id while the field is log_weight_id; toObject and this where
			// clause link the two.
			DB.getWritableDatabase().update("log_wt_tracker", getContentValues(), "log_wt_id=?", new String[]{log_weight_id.toString()});
			return true;
		} catch (Exception e) {
			Log.e("Update-log_wt_tracker", e.getMessage());
			return false;
		}
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		log_weight_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
		uuid = UUID;
	}

	/**
	 * Live readings with reading_on between the two dates, both ends included, newest first.
	 */
	public ArrayList<DataLogWTTracker> getHistoryData(Date fromDate, Date toDate, Database DB) {
		// Example: from 1,000 and to 2,000 ms matches readings at exactly 1,000 and 2,000. Rows
		// whose deleted_on is not 0 are left out.
		String sql = "Select * from log_wt_tracker where reading_on>=? and reading_on<=? and deleted_on=0 order by reading_on desc";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(fromDate.getTime()), String.valueOf(toDate.getTime())});
		ArrayList<DataLogWTTracker> returnValue = new ArrayList<DataLogWTTracker>();
		// moveToNext starts before the first row, so each row is visited once; an empty result
		// gives an empty list, not null.
		while (c.moveToNext()) {
			DataLogWTTracker log = new DataLogWTTracker();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	/**
	 * Fills o rather than this, so one instance can load many rows, as getHistoryData does.
	 */
	public void toObject(Cursor c, DataLogWTTracker o) {
		o.setPrimaryKey(c.getInt(cIndex(c, "log_wt_id")));
		o.setUUID(c.getString(cIndex(c, "uuid")));
		o.user_id = c.getInt(cIndex(c, "user_id"));
		o.weight = c.getFloat(cIndex(c, "weight"));
		o.bmi = c.getFloat(cIndex(c, "bmi"));
		o.body_fat = c.getFloat(cIndex(c, "body_fat"));
		o.abdomen = c.getFloat(cIndex(c, "abdomen"));
		o.arms = c.getFloat(cIndex(c, "arms"));
		o.calf = c.getFloat(cIndex(c, "calf"));
		o.chest = c.getFloat(cIndex(c, "chest"));
		o.dress_size = c.getInt(cIndex(c, "dress_size"));
		o.hip = c.getFloat(cIndex(c, "hip"));
		o.neck = c.getFloat(cIndex(c, "neck"));
		o.thigh = c.getFloat(cIndex(c, "thigh"));
		o.waist = c.getFloat(cIndex(c, "waist"));
		o.notes = c.getString(cIndex(c, "notes"));
		o.time_zone = c.getString(cIndex(c, "time_zone"));
		o.reading_on = new Date(c.getLong(cIndex(c, "reading_on")));
		o.reading_on_utc = new Date(c.getLong(cIndex(c, "reading_on_utc")));
		o.created_on = new Date(c.getLong(cIndex(c, "created_on")));
		o.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
		long deleted = c.getLong(cIndex(c, "deleted_on"));
		// Negative stored values are treated like 0.
		o.deleted_on = deleted <= 0 ? null : new Date(deleted);
	}

	/**
	 * reading_on, reading_on_utc, created_on and updated_on must be set. A null deleted_on is
	 * written as 0, which the queries read as live.
	 */
	public ContentValues getContentValues() {
		// log_wt_id is left out, so the table assigns it on insert and update never changes the
		// key.
		ContentValues cp = new ContentValues();
		cp.put("uuid", uuid);
		cp.put("user_id", user_id);
		cp.put("weight", weight);
		cp.put("bmi", bmi);
		cp.put("body_fat", body_fat);
		cp.put("abdomen", abdomen);
		cp.put("arms", arms);
		cp.put("calf", calf);
		cp.put("chest", chest);
		cp.put("dress_size", dress_size);
		cp.put("hip", hip);
		cp.put("neck", neck);
		cp.put("thigh", thigh);
		cp.put("waist", waist);
		cp.put("notes", notes);
		cp.put("time_zone", time_zone);
		cp.put("reading_on", reading_on.getTime());
		cp.put("reading_on_utc", reading_on_utc.getTime());
		cp.put("created_on", created_on.getTime());
		cp.put("updated_on", updated_on.getTime());
		cp.put("deleted_on", deleted_on != null ? deleted_on.getTime() : 0);
		return cp;
	}
}
