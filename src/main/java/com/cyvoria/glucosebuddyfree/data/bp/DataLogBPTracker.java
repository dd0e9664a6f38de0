/*
 * Loads, saves and queries blood pressure readings in the log_bp_tracker table, one object per
 * row, with the default and user tags linked to each reading by its uuid. Reads go through
 * toObject, which maps cursor columns by name. Writes go through getContentValues, which stores
 * dates as epoch milliseconds. A deleted_on of 0 in the table marks a live row: toObject turns it
 * into null, getContentValues turns null back into 0, and every listing query keeps only rows with
 * deleted_on=0. insert and update also save new or dirty tag selections held in the two tag lists.
 */
package com.cyvoria.glucosebuddyfree.data.bp;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;
import com.cyvoria.glucosebuddyfree.data.IDataSync;
import com.cyvoria.glucosebuddyfree.data.tag.DataSelectedDefaultTags;
import com.cyvoria.glucosebuddyfree.data.tag.DataSelectedUserTag;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DataLogBPTracker extends BaseDataEntity implements IDataSync{

	/**
	 * Stays -1 until a row is loaded or insert stores the new row id.
	 */
	public Integer log_bp_id=-1;
	public String uuid="";
	public Integer user_id=-1;
	public Integer systole=0;
	public Integer diastole=0;
	public Integer hr=0;
	public String notes="";
	public String time_zone="";
	public String tags="";
	
	/**
	 * All five dates are kept in the table as epoch milliseconds.
	 */
	public Date reading_on;
	public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	public Date deleted_on;
	
	public boolean dirty;
	
	
	public ArrayList<DataSelectedDefaultTags> defaultTags;//array uses for adding tags during logging. Pop it here for saving.
	public ArrayList<DataSelectedUserTag> localTags;//array uses for adding tags during logging. Pop it here for saving.
	
	
	public DataLogBPTracker()
	{
		defaultTags = new ArrayList<DataSelectedDefaultTags>();
		localTags = new ArrayList<DataSelectedUserTag>();
	}
/**
 * Loads one reading by primary key. The key is set first and kept even when no row matches,
 * because the select does not return log_bp_id for toObject to read.
 */
public DataLogBPTracker(Database DB,Integer primaryKey)
{
	String sql="Select uuid,user_id,systole,diastole,hr,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where log_bp_id=?";
	setPrimaryKey(primaryKey);
	Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{primaryKey.toString()});
	if (c.getCount()>0)
	{
		c.moveToFirst();
		toObject(c, this);
		defaultTags=new DataSelectedDefaultTags().getTagsOnLogUUID(uuid,DB);
		localTags=new DataSelectedUserTag().getTagsOnLogUUID(uuid,DB);
	}
	c.close();

}
/**
 * Fills this object from the live reading with the latest reading_on; limit 0,1 keeps only the
 * first row of the descending sort. log_bp_id is not selected, so the primary key is not filled
 * here.
 */
public void initWithRecentLog(Database DB)
{
	
	String sql="Select uuid,user_id,systole,diastole,hr,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where deleted_on=0 order by reading_on desc limit 0,1";

	Cursor c=DB.getReadableDatabase().rawQuery(sql,null);
	if (c.getCount()>0)
	{
		c.moveToFirst();
		toObject(c, this);
		defaultTags=new DataSelectedDefaultTags().getTagsOnLogUUID(uuid,DB);
		localTags=new DataSelectedUserTag().getTagsOnLogUUID(uuid,DB);
	}
	c.close();
}


@Override
public int insert(Database DB)
{
	int result;
	try
	{
		
	// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value becomes both
	// the key and the result. A null date in getContentValues throws here and is caught as -1.
	log_bp_id=(int)DB.getWritableDatabase().insert("log_bp_tracker",null,this.getContentValues(false));
	// Tag selections are saved only after the row insert has been attempted, and they are later
	// loaded back by this reading's uuid.
	updateTags(DB);
	result=log_bp_id;
	
	}catch (Exception e)
	{
		Log.e("Insert-log_bp_tracker",e.getMessage());
		result=-1;
	}
	
		return result;
	}
@Override
public boolean update(Database DB) {
	boolean success=true;
	try
	{
		
	// Rewrites every column of the row matching log_bp_id, then saves tag changes. Any exception,
	// including one from a null date, gives false.
	DB.getWritableDatabase().update("log_bp_tracker", this.getContentValues(true), "log_bp_id=?", new String[]{this.log_bp_id.toString()});
	updateTags(DB);
	
	}catch (Exception e)
	{
		Log.e("Update-log_bp_tracker",e.getMessage());
		success=false;
	}
	return success;
	}
@Override
public void setPrimaryKey(Integer pk) {
	log_bp_id=pk;
	
}
@Override
public void setUUID(String UUID) {
	uuid=UUID;
	
}
/**
 * Looks up a reading by uuid and returns {log_bp_id, updated_on formatted with
 * R.string.date_format}, or null when no row has that uuid.
 */
@Override
public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
	
	String returnValues[]=null;
	String sql="Select log_bp_id,updated_on from log_bp_tracker  where uuid=?";

	Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{UUID});
	if (c.getCount()>0)
	{
		c.moveToFirst();
		Integer modifed_on_key=c.getInt(0);
		Date modified_on=new Date(c.getLong(1));
		returnValues=new String[]{modifed_on_key.toString(),Globals.getInstance().getFormatedDateString(modified_on,R.string.date_format)};
	}
	c.close();
	return returnValues;
	
	
	
}

/**
 * A selected_tag_id of 0 or less marks a selection not yet in the database, so it is inserted. An
 * existing selection is written only when dirty, and clean ones are left as they are.
 */
private void updateTags(Database DB)
{
	for (DataSelectedDefaultTags e:defaultTags)
	{
		if (e.selected_tag_id<=0)
			e.insert(DB);
		else
		{
			if (e.dirty)
				e.update(DB);
		}
	}
	for (DataSelectedUserTag e:localTags)
	{
		if (e.selected_tag_id<=0)
			e.insert(DB);
		else
		{
			if (e.dirty)
				e.update(DB);
		}
	}
}

/**
 * Returns live readings whose reading_on lies between the two dates inclusive, newest first. Each
 * comes with its tags loaded and joined into tags as a comma list, default tags before user tags.
 * A range with no readings gives an empty list.
 */
public ArrayList<DataLogBPTracker> getHistoryData(Date fromDate,Date toDate,Database DB)
{
	String sql="Select log_bp_id,uuid,user_id,systole,diastole,hr,notes,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on from log_bp_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
	double from=fromDate.getTime();
	double to=toDate.getTime();
	Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
	ArrayList<DataLogBPTracker> returnValue = new  ArrayList<DataLogBPTracker>();
	while(c.moveToNext())
	{
		DataLogBPTracker log=new DataLogBPTracker();
		toObject(c, log);
		log.defaultTags=new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid,DB);
		log.localTags=new DataSelectedUserTag().getTagsOnLogUUID(log.uuid,DB);
		
		// Example: default tag Fasting and user tag Gym give Fasting,Gym, because no comma goes
		// before the first name.
		String ctags="";
		for (int i=0;i<log.defaultTags.size();i++)
		{
			DataSelectedDefaultTags t=log.defaultTags.get(i);
			if (ctags.length()>0)
				ctags+=","+t.defaultTag.tag_name;
			else
				ctags=t.defaultTag.tag_name;
		} 
		for (int i=0;i<log.localTags.size();i++)
		{
			DataSelectedUserTag t=log.localTags.get(i);
			if (ctags.length()>0)
				ctags+=","+t.localTag.tag_name;
			else
				ctags=t.localTag.tag_name;
					}
		log.tags=ctags;
		returnValue.add(log);
		
	}
	c.close();
	return returnValue;
}

/**
 * Returns the lowest and highest systole, diastole and hr over live readings in the range, under
 * the keys minSys through maxHr.
 */
public HashMap<String, Integer> getMinMaxData(Date fromDate,Date toDate,Database DB)
{
	String sql="Select min(systole),max(systole),min(diastole),max(diastole),min(hr),max(hr) from log_bp_tracker where reading_on>=? and reading_on<=? and deleted_on =0";
	double from=fromDate.getTime();
	double to=toDate.getTime();
	Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
	HashMap<String, Integer> returnValue =new HashMap<String, Integer>();
	
	
	// An aggregate query without group by always yields one row, so this check passes even when no
	// reading falls in the range.
	if (c.getCount()>0)
	{
		c.moveToFirst();
		returnValue.put("minSys",c.getInt(0));
		returnValue.put("maxSys", c.getInt(1));
		returnValue.put("minDia", c.getInt(2));
		returnValue.put("maxDia", c.getInt(3));
		returnValue.put("minHr", c.getInt(4));
		returnValue.put("maxHr", c.getInt(5));
	}
	
	c.close();
	return returnValue;
}

/**
 * Copies one cursor row into object by column name, so any select that names these columns works.
 * log_bp_id is read only when the select includes it; otherwise the key already on object stays.
 */
public void toObject(Cursor c, DataLogBPTracker object)
{
	if (cIndex(c,"log_bp_id")>-1)
		object.setPrimaryKey(c.getInt(cIndex(c,"log_bp_id")));
	object.setUUID(c.getString(cIndex(c,"uuid")));
	object.user_id=c.getInt(cIndex(c,"user_id"));
	object.systole=(c.getInt(cIndex(c,"systole")));
	object.diastole=(c.getInt(cIndex(c,"diastole")));
	object.hr=(c.getInt(cIndex(c,"hr")));
	object.notes=(c.getString(cIndex(c,"notes")));
	object.time_zone=(c.getString(cIndex(c,"time_zone")));
	object.reading_on=new Date(c.getLong(cIndex(c,"reading_on")));
	object.reading_on_utc=new Date(c.getLong(cIndex(c,"reading_on_utc")));
	
	object.created_on=new Date(c.getLong(cIndex(c,"created_on")));
	object.updated_on=new Date(c.getLong(cIndex(c,"updated_on")));
	// A stored deleted_on of 0 or less means not deleted and becomes null.
	if (c.getLong(cIndex(c,"deleted_on"))<=0)
		object.deleted_on=null;
	else
		object.deleted_on=new Date(c.getLong(cIndex(c,"deleted_on")));
}

/**
 * Dates are written as epoch milliseconds and a null deleted_on as 0. reading_on, reading_on_utc,
 * updated_on and created_on must be set, since getTime is called on each. log_bp_id is left out,
 * so insert gets a new row id from the database.
 */
public ContentValues getContentValues(boolean isUpdating) {
	
	DataLogBPTracker object=this;
	ContentValues cp=new ContentValues();
	cp.put("user_id",object.user_id);
	cp.put("systole",object.systole);
	cp.put("diastole",object.diastole);
	cp.put("hr",object.hr);
	cp.put("notes",object.notes);
	cp.put("time_zone",object.time_zone);
	cp.put("reading_on",object.reading_on.getTime());
	cp.put("reading_on_utc",object.reading_on_utc.getTime());
	cp.put("updated_on",object.updated_on.getTime());
	if (object.deleted_on!=null)
		cp.put("deleted_on",object.deleted_on.getTime());
	else
		cp.put("deleted_on",0);
	
	cp.put("created_on",object.created_on.getTime());
	cp.put("uuid",object.uuid);
	
	return cp;
}

/**
 * Returns live readings in the range, newest first, with their tags loaded. When no rows match it
 * returns null, not an empty list.
 */
@Override
public ArrayList<DataLogBPTracker> getDataWithDateRange(Date fromDate,Date toDate,Database DB) {
	String sql="Select systole,diastole,hr,notes,reading_on,log_bp_id,uuid from log_bp_tracker where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
	double from=fromDate.getTime();
	double to=toDate.getTime();
	Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
	ArrayList<DataLogBPTracker> returnValue = null;
	if (c.getCount()>0)
		returnValue=  new  ArrayList<DataLogBPTracker>();
	while(c.moveToNext())
	{
		DataLogBPTracker log=new DataLogBPTracker();
		toObject(c, log);
		log.defaultTags=new DataSelectedDefaultTags().getTagsOnLogUUID(log.uuid,DB);
		log.localTags=new DataSelectedUserTag().getTagsOnLogUUID(log.uuid,DB);
		
		returnValue.add(log);
		
	}
	c.close();
	return returnValue;
}
/**
 * Removes every reading from log_bp_tracker, deleted or not; tag rows are not touched here.
 */
@Override
public boolean deleteAllData(Database DB) {
	boolean success=true;
	try
	{
	String sql="delete  from log_bp_tracker";
	// rawQuery only runs lazily, so the statement is executed directly
	DB.getWritableDatabase().execSQL(sql);
	}catch (Exception e)
	{
		Log.e("Delete-log_bp_tracker",e.getMessage());
		success=false;
	}
	return success;
}

}
