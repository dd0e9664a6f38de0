/*
 * Reads and writes rows of the items table, each a named entry with a unit under a numeric
 * dataType. Items are found by name and dataType or listed for one dataType. toObject maps cursor
 * columns by name, and getContentValues supplies dataType, name and unit for insert and update.
 * item_id comes only from the database and is the key for update and delete.
 */
package com.cyvoria.glucosebuddyfree.data.gb;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;

import java.util.ArrayList;

public class GBItems extends BaseDataEntity {
	public Integer item_id;
	public Integer dataType;
	public String name;
	public String unit;
	/**
	 * Not stored in the table; getItemsOnType sets it to -1 for every listed item.
	 */
	public float value;
	public Boolean dirty;
	public Boolean selected;
	
	public GBItems()
	{
		item_id=0;
		dataType=0;
		name="";
		unit="";
		dirty=false;
		selected=false;
	}
	/**
	 * Looks up an item by name and dataType. When none exists, item_id and dataType become 0 and
	 * name is not assigned, whatever was asked for.
	 */
	public GBItems(Database DB,String name,Integer dataType)
	{
		String sql="select item_id,name,unit,dataType FROM items where name=? and dataType=?";
		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{name,dataType.toString()});
		if (c.getCount()>0)
		{
			c.moveToFirst();
			toObject(c,this);
		}
		else
		{
			this.item_id=0;
			this.dataType=0;
			this.unit="";
			this.dirty=false;
			this.selected=false;
		}
		c.close();
	}
	public ArrayList<GBItems> getItemsOnType(Database DB,Integer dataType)
	{
		String sql="Select item_id,name,unit,dataType from items where dataType=?";

		Cursor c=DB.getReadableDatabase().rawQuery(sql,new String[]{dataType.toString()});
		
		ArrayList<GBItems> returnValue = new  ArrayList<GBItems>();
		while(c.moveToNext())
		{
			GBItems item=new GBItems();
			toObject(c, item);
			item.value=-1;
			returnValue.add(item);
			
		}
		c.close();
		return returnValue;
	}
	@Override
	public int insert(Database DB)
	{
		int result=1;
		try
		{
		// The new row id is not kept. result is 1 on success and -1 when insert returns -1 or
		// throws.
		if (DB.getWritableDatabase().insert("items",null,getContentValues(false))==-1)
			result=-1;
		
		}catch (Exception e)
		{
			Log.e("Insert-items",e.getMessage());
			result=-1;
		}
		
			return result;
		}
	/**
	 * Deletes by item_id, so the item must have been loaded from the table first.
	 */
	public boolean delete(Database DB)
	{
		boolean success=true;
		try
		{
			DB.getWritableDatabase().delete("items", "item_id=?", new String[]{item_id.toString()});
		}
		catch (Exception e)
		{
			Log.e("Delete-items",e.getMessage());
			success=false;
		}
		return success;
	}
	
	@Override
	public boolean update(Database DB) {
		
		boolean success=true;
		try
		{
		
		DB.getWritableDatabase().update("items", getContentValues(true), "item_id=?", new String[]{item_id.toString()});
		
		}catch (Exception e)
		{
			Log.e("Update-items",e.getMessage());
			success=false;
		}
		return success;
		
	}
	
	public ContentValues getContentValues(boolean isUpdating) {
		
		GBItems object=this;
		
		// item_id is left out, so the database assigns it on insert and update never changes it.
		ContentValues cp=new ContentValues();
		cp.put("dataType", object.dataType);
		cp.put("name",object.name);
		cp.put("unit",object.unit);

		return cp;
	}
	
	public void toObject(Cursor c, GBItems object)
	{
		if (cIndex(c,"item_id")>-1)
			object.setPrimaryKey(c.getInt(cIndex(c,"item_id")));
		object.dataType=c.getInt(cIndex(c,"dataType"));
		object.name=c.getString(cIndex(c,"name"));
		object.unit=c.getString(cIndex(c,"unit"));
	}
	@Override
	public void setPrimaryKey(Integer pk) {
		item_id=pk;
		
	}
	/**
	 * Items carry no uuid, so this does nothing.
	 */
	@Override
	public void setUUID(String UUID) {
	}
	
}
