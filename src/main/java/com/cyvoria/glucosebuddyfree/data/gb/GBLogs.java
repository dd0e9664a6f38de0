/*
 * Reads and writes rows of the logs table, where each entry has a float value, a numeric dataType,
 * name, unit, event and notes, and computes sums and statistics over them. toObject maps cursor
 * columns by name, and getContentValues writes dates as epoch milliseconds, storing a null
 * deleted_on as 0. The listing and statistics queries keep only rows with deleted_on=0.
 * getAllOldData reads an older column layout by renaming its columns to the names toObject
 * expects.
 */
package com.cyvoria.glucosebuddyfree.data.gb;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;

import java.util.ArrayList;
import java.util.Date;

public class GBLogs extends BaseDataEntity {
	public Integer log_id;
	public Integer user_id;
	public String event;
	public String uuid;
	public String notes;
	public String name;
	public String unit;
	
	public Integer dataType;
	public float log_value;
	public boolean dirty;
	public Date reading_on;
	public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	public Date deleted_on;
	public String time_zone;
	public ArrayList<GBItems> items;

	
	public GBLogs()
	{
		log_id=0;
		event="";
		notes="";
		name="";
		unit="";
		dataType=0;
		dirty=false;
		items=new ArrayList<GBItems>();
		
	}
	/**
	 * Loads one log by log_id, whatever its deleted_on. When no row matches, fields keep Java
	 * defaults, not the values the no-argument constructor sets.
	 */
	public GBLogs(Integer primaryKey,Database DB)
	{
		String sql="select log_id,uuid,user_id,value,unit,dataType,event,name,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on FROM logs where log_id=?";
		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{primaryKey.toString()});
		if (c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		
		c.close();
		
	}
	
	/**
	 * Returns every row of the older layout ordered by created_at, deleted ones included. Its key
	 * column is pk, not log_id, so toObject leaves log_id at the 0 set by the constructor.
	 */
	public ArrayList<GBLogs> getAllOldData(Database DB)
	{
		// The older table's columns are named as toObject reads them; the three it lacks read as null.
		String sql="Select pk,uuid,event,note as notes,name,unit,time as reading_on,dataType,value,created_at as created_on,updated_at as updated_on,deleted_at as deleted_on,null as user_id,null as time_zone,null as reading_on_utc from logs order by created_at";

		Cursor c=DB.getReadableDatabase().rawQuery(sql,null);
		ArrayList<GBLogs> returnValue = new  ArrayList<GBLogs>();
		while(c.moveToNext())
		{
			GBLogs log=new GBLogs();
			toObject(c, log);
			returnValue.add(log);
			
		}
		c.close();
		return returnValue;
	}
	
	/**
	 * Sums value for dataType 0 and 2: {type 0 sum, type 2 sum}, and a type with no
	 * live rows stays 0.
	 */
	public ArrayList<Float> getFoodBGAverage(Database DB)
	{
		// Example: live values 110 and 130 of type 0 and 800 of type 2 give [240.0, 800.0]. The
		// list is filled with two zeros first so that set has both slots to write.
		String sql="select sum(value),dataType from logs  where  deleted_on=0  group by dataType having dataType in (0,2) order by dataType";
		Cursor c=DB.getReadableDatabase().rawQuery(sql,null);
		ArrayList<Float> returnValue = new  ArrayList<Float>();
		returnValue.add(0.0f);
		returnValue.add(0.0f);
		while (c.moveToNext())
		 {
				// Type 0 goes to slot 0, and the having clause leaves only type 2 for slot 1.
				returnValue.set(c.getInt(1)==0 ? 0 : 1, c.getFloat(0));
		 }
		 c.close();
		 return returnValue;
		
	}
	
	/**
	 * Sorting by dataType puts the type 2 sum first. The result is {type 2 sum, type 3 sum}, and a
	 * missing group stays 0.
	 */
	public float[] getSumActivityFood(Date fromDate,Date toDate,Database DB)
	{
		String sql="select sum(value),dataType from logs  where (reading_on>=? and reading_on<=?) and deleted_on=0  group by dataType having dataType in (2,3) order by dataType";
		Long from=fromDate.getTime();
		Long to=toDate.getTime();
		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		float food=0.0f;
		float act=0.0f;
		// Type 2 goes to food; any other row, which the having clause limits to type 3, goes to
		// act.
		while (c.moveToNext())
		{
			if (c.getInt(1)==2)
				food=c.getFloat(0);
			else
				act=c.getFloat(0);
		}
		float returnValue[]={food,act};
		c.close();
		return returnValue;
	}
	
	/**
	 * Returns {min, max, average, count} of type 0 values among live logs in the range, with count
	 * stored as a float.
	 */
	public float[] getMinMaxAverageCount(Date fromDate,Date toDate,Database DB)
	{
		String sql="select min(value),max(value),avg(value),count(value) from logs  where (reading_on>=? and reading_on<=?) and deleted_on=0  group by dataType having dataType =0 order by dataType";
		Long from=fromDate.getTime();
		Long to=toDate.getTime();
		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		float returnValue[];
		// With group by and having, a range with no type 0 rows returns no row at all, giving
		// {-1,-1,-1,0}. Values 90, 120 and 150 give {90,150,120,3}.
		if (c.getCount()>0)
		{
			c.moveToFirst();
			float min=c.getFloat(0);
			float max=c.getFloat(1);
			float avg=c.getFloat(2);
			int count=c.getInt(3);
			returnValue=new float[]{min,max,avg,count};
		}
		else
		{
			returnValue=new float[] {-1,-1,-1,0};
		}
		
		c.close();
		return returnValue;
	}
	
	/**
	 * Returns live logs of every dataType with reading_on in the range, both ends included, newest
	 * first.
	 */
	public ArrayList<GBLogs> getHistoryData(Date fromDate,Date toDate,Database DB)
	{
		String sql="select log_id,uuid,user_id,value,unit,dataType,event,name,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on FROM logs where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
		Long from=fromDate.getTime();
		Long to=toDate.getTime();
		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		ArrayList<GBLogs> returnValue = new  ArrayList<GBLogs>();
		while(c.moveToNext())
		{
			GBLogs log=new  GBLogs();
			toObject(c, log);
			returnValue.add(log);
			
		}
		c.close();
		return returnValue;
	}
	
	/**
	 * dataTypes is a comma list such as 0,2, and rows with the same reading_on are then ordered by
	 * dataType. A null list becomes in (null), which matches no row.
	 */
	public ArrayList<GBLogs> getHistoryData(Date fromDate,Date toDate,String dataTypes,Database DB)
	{
		// only digits, commas and signs may reach the IN list
		String safeTypes=dataTypes==null?null:dataTypes.replaceAll("[^0-9,\\-]","");
		String sql="select log_id,uuid,user_id,value,unit,dataType,event,name,notes,time_zone,reading_on,reading_on_utc, created_on,updated_on,deleted_on FROM logs where (reading_on>=? and reading_on<=?) and dataType in ("+safeTypes+") and deleted_on=0 order by reading_on desc, dataType ";
		Long from=fromDate.getTime();
		Long to=toDate.getTime();
		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
		ArrayList<GBLogs> returnValue = new  ArrayList<GBLogs>();
		while(c.moveToNext())
		{
			GBLogs log=new  GBLogs();
			toObject(c, log);
			returnValue.add(log);
			
		}
		c.close();
		return returnValue;
	}
	
	@Override
	public int insert(Database DB)
	{
		int result;
		try
		{
		// insert gives the new row id, or -1 on failure. A null date throws and is caught as -1.
		log_id=(int)DB.getWritableDatabase().insert("logs",null,this.getContentValues(false));
		result=log_id;
		
		}catch (Exception e)
		{
			Log.e("Insert-logs",e.getMessage());
			result=-1;
		}
		
			return result;
	}
	
	@Override
	public boolean update(Database DB) {
		
		boolean success=true;
		try
		{
		
		// Rewrites every column of the row with this log_id; log_id itself is not among the
		// values.
		DB.getWritableDatabase().update("logs", this.getContentValues(true), "log_id=?", new String[]{this.log_id.toString()});
		
		}catch (Exception e)
		{
			Log.e("Update-logs",e.getMessage());
			success=false;
		}
		return success;

	}
	
	/**
	 * reading_on, reading_on_utc, updated_on and created_on must be non-null. log_value is written
	 * to the value column.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		GBLogs object=this;
		ContentValues cp=new ContentValues();
		cp.put("user_id",object.user_id);
		cp.put("dataType",object.dataType);
		cp.put("name",object.name);
		cp.put("unit", object.unit);
		cp.put("event",object.event);
		cp.put("value", object.log_value);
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
	 * Maps by column name, so a select must use these names, aliased if needed. log_id is read
	 * only when present.
	 */
	public void toObject(Cursor c, GBLogs object)
	{
		if (cIndex(c,"log_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c,"log_id")));
		object.setUUID(c.getString(cIndex(c,"uuid")));
		object.user_id=c.getInt(cIndex(c,"user_id"));
		object.dataType=c.getInt(cIndex(c,"dataType"));
		object.name=c.getString(cIndex(c,"name"));
		object.unit=c.getString(cIndex(c,"unit"));
		object.notes=c.getString(cIndex(c,"notes"));
		object.event=(c.getString(cIndex(c,"event")));
		object.log_value=(c.getFloat(cIndex(c,"value")));
		object.time_zone=(c.getString(cIndex(c,"time_zone")));
		object.reading_on=new Date(c.getLong(cIndex(c,"reading_on")));
		object.reading_on_utc=new Date(c.getLong(cIndex(c,"reading_on_utc")));
		object.created_on=new Date(c.getLong(cIndex(c,"created_on")));
		object.updated_on=new Date(c.getLong(cIndex(c,"updated_on")));
		
		// A stored 0 or less marks a row that is not deleted.
		if (c.getLong(cIndex(c,"deleted_on"))<=0)
			object.deleted_on=null;
		else
			object.deleted_on=new Date(c.getLong(cIndex(c,"deleted_on")));
			
	}
	
	@Override
	public void setPrimaryKey(Integer pk) {
		log_id=pk;
		
	}
	@Override
	public void setUUID(String UUID) {
		uuid=UUID;
		
	}

}
