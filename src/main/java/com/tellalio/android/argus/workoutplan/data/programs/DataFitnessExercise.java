/*
 * Holds one exercise's catalogue fields and turns its packed text into objects. A '|'-separated id
 * string becomes DataParamDetail entries loaded through a Database. A description marked with '>'
 * and '<' becomes numbered DataExerciseStep entries whose image names end in -a.jpg, -b.jpg and so
 * on. The constructor gives every field -1, empty text, false or an empty list, except
 * exerciseVariant, equipmentId and equipmentName, which start null.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataParamDetail;

import java.util.ArrayList;

public class DataFitnessExercise extends BaseDataEntity 
{
	
	public DataFitnessExercise()
	{
		this.exId = -1;
		this.params = "";
		this.selected = false;
		this.exerciseVideoId = -1;
		this.isWorkoutExercise = false;
		this.pro = false;
		this.exId = -1;
		this.exerciseName = "";
		this.params = "";
		this.img = "";
		this.exerciseDesc = "";
		this.paramDetails = new ArrayList<DataParamDetail>();
		this.categoryId = -1;
		this.categoryImage = "";
		this.primaryCategory = "";
		this.otherCategories = "";
		this.difficulty = "";
		this.selected = false;
		this.steps = new ArrayList<DataExerciseStep>();
		this.uuid="";
		this.exerciseVideoId = -1;
	}
	public Integer exId;
	public String exerciseName;
	public String params;
	public String img;
	public String exerciseDesc;
	
	public ArrayList<DataParamDetail> paramDetails;
	public Integer categoryId;
	public String categoryImage;
	public String primaryCategory;
	public String otherCategories;
	public String difficulty;
	public Boolean selected;
	public ArrayList<DataExerciseStep> steps;	
	public String uuid;
	public Integer exerciseVideoId;
	public Boolean isWorkoutExercise;
	public String exerciseVariant;
	public Boolean pro;
	public Integer equipmentId;
	public String equipmentName;
	
	@Override
	public void setPrimaryKey(Integer pk) {
		this.exId = pk;	
	}

	@Override
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Builds paramDetails only when it is null, so a list already present is left as is. Each
	 * piece of params must parse as an int: "3|7" loads DataParamDetail for ids 3 and 7 in that
	 * order, and a non-numeric piece throws NumberFormatException out of the method.
	 */
	public void generateParamDetails(Database db)
	{
		if(this.paramDetails== null)
		{
			this.paramDetails = new ArrayList<DataParamDetail>();
			if(params.length()>0)
			{
				// params are ids separated by '|'
				String[] arr = params.split("\\|");  
				for(int i=0;i<arr.length;i++)
				{
					int id = Integer.valueOf(arr[i]);
					DataParamDetail data = new DataParamDetail(db,id);
					paramDetails.add(data);
				}
			}
		}
	}
	
	/**
	 * Returns the stored steps when present; otherwise derives them from exerciseDesc without
	 * storing the result. Text before the first '>' is dropped, and each later piece is cut at its
	 * first '<' unless that '<' is its first character. Example: name "Squat" and desc
	 * "<p>Stand<p>Bend" split into "<p", "Stand<p" and "Bend", giving step 1 "Stand" with
	 * Squat-a.jpg and step 2 "Bend" with Squat-b.jpg.
	 */
	public ArrayList<DataExerciseStep> getSteps()
	{
		if(this.steps!=null)
		{
			return steps;
		}
		else
		{
			ArrayList<DataExerciseStep> ret = new ArrayList<DataExerciseStep>();
			String[] mSteps = exerciseDesc.split(">");
			if(mSteps.length>0)
			{
				// step images are suffixed with 'a', 'b', 'c', ...
				int a = 97;
				for(int i=1;i<mSteps.length;i++)
				{
					DataExerciseStep step = new DataExerciseStep();
					step.step = i;
					String stepDesc = mSteps[i];
					int x = stepDesc.indexOf("<");
					if(x>0)
					{
						String[] arr = stepDesc.split("<");
						stepDesc = arr[0];
					}
					
					step.description= stepDesc;
					String figureName = exerciseName + "-" + ASCIIToChar(a) + ".jpg";
					step.imageName = figureName;
					a++;
					ret.add(step);
				}
			}
			else
			{
				// Reached only when the split yields no pieces, as for text made only of '>'
				// characters; the whole text then becomes a single step.
				DataExerciseStep step = new DataExerciseStep();
				step.step = 1;
				step.description= exerciseDesc;
				String figureName = exerciseName + "-a.jpg";
				step.imageName = figureName;
				ret.add(step);
			}
			return ret;
		}
	}
	
	/**
	 * Parses like getSteps but takes any text and image prefix. Empty text returns null, and a
	 * piece is cut at any '<', even a leading one, then trimmed. For prefix "Row" and d "x> Pull
	 * <b" the result is one step with description "Pull" and image Row-a.jpg.
	 */
	public ArrayList<DataExerciseStep> parseDescription(String d,String prefix)
	{
		if(d.length()<1)
		{
			return null;
		}
		else
		{
			ArrayList<DataExerciseStep> ret = new ArrayList<DataExerciseStep>();
			
			String[] descArr = d.split("\\>");
			if(descArr.length >0)
			{
				int a = 97;
				for(int i=1;i<descArr.length;i++)
				{
					
					String desc = descArr[i].toString();
					DataExerciseStep step = new DataExerciseStep();
					step.step = i;
					int x = desc.indexOf("<");
					if(x!=-1)
					{
						String[] decx = desc.split("\\<");
						desc=decx[0];
					}
					desc = desc.trim();
					step.description = desc;
					step.imageName = prefix + "-" +ASCIIToChar(a) + ".jpg";
					ret.add(step);
					a++;
				}
			
			}
			else
			{
				DataExerciseStep x = new DataExerciseStep();
				x.step = 1;
				x.description = d;
				x.imageName = prefix + "-a.jpg";
				ret.add(x);

			}
			
			return ret;
		}
	}
	
	public char ASCIIToChar(int ascii)
	{
		return (char) ascii;		
	}

	/**
	 * Returns 0 and writes nothing; DataFitnessTestLog overrides it with a real insert.
	 */
	@Override
	public int insert(Database database) {
		return 0;
	}

	@Override
	public boolean update(Database database) {
		return false;
	}
}
