/*
 * Loads one built-in exercise for search results by joining fitness_exercises with its primary
 * category and left-joining video and equipment rows. The constructor runs the query for one
 * exercise id and copies the first row through toObject. It then resolves the pipe-separated
 * params into DataParamDetail objects and builds the steps from the description. When several
 * videos match, only the first joined row is used.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;

import java.util.ArrayList;
import java.util.Date;

public class DataFitnessSearchExercises extends DataFitnessExercise {
    private static final String TAG = DataFitnessSearchExercises.class.getSimpleName();
    Integer exerciseId;
    public Date updated_on;
    public Date deleted_on;
    public Date created_on;
    public Boolean dirty=false;


    /**
     * If no row matches, the fields stay at their defaults and steps is not built. Exceptions are
     * only logged.
     */
    public DataFitnessSearchExercises(Database db, Integer exId) {

        Cursor c=null;
        try {
            String selectQuery = "Select e.exercise_id," +
                    "e.exercise_name," +
                    "e.exercise_desc," +
                    "e.params," +
                    "e.img as exercise_img," +
                    "c.category_name," +
                    "e.other_categories," +
                    "e.difficulty," +
                    "c.fitness_category_id," +
                    "c.img as cat_img," +
                    "fv.fitness_video_id, exercise_variant," +
                    "fe.fitness_equipment_id,fe.equipment_name," +
                    "ifnull(e.pro,0) " +
                    " from fitness_exercises e join fitness_categories c on " +
                    "c.fitness_category_id=e.primary_category" +
                    "  left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id" +
                    " left join fitness_equipment fe on fe.fitness_equipment_id=e.equipment_id" +
                    " where e.exercise_id=?" ;


            SQLiteDatabase myDataBase = db.getReadableDatabase();

            c = myDataBase.rawQuery(selectQuery,new String[]{exId.toString()});
            if (c.getCount() > 0) {
                c.moveToFirst();
                this.toObject(c, this);

                if (this.params.length() > 0) {
                    paramDetails = new ArrayList<DataParamDetail>();
                    String[] ff = this.params.split("\\|");
                    for (String f : ff) {
                        // An empty entry, such as the middle one in "3||5", is read as id 0, which
                        // gives 3, 0 and 5 instead of a parse failure.
                        if (f.equalsIgnoreCase("")) {
                            f = "0";
                        }

                        Integer paramId = Integer.parseInt(f);
                        paramDetails.add(new DataParamDetail(db, paramId));
                    }
                }
                // Runs only after a row was found, using the name and description that toObject
                // just set.
                this.steps=parseDescription(exerciseDesc,exerciseName);
            }

        }catch (Exception e){
            Log.e(TAG,"Exception in DataFitnessSearchExercises constructor: ",e);
        }finally {
            if(c!=null)
                c.close();
        }

    }

    @Override
    public void setPrimaryKey(Integer value) {
        super.setPrimaryKey(value);
        this.exerciseId=value;
    }

    @Override
    public void setUUID(String value){
        super.setUUID(value);
    }



    /**
     * Copies the joined columns; the columns that a join may leave out are read only when the
     * cursor reports an index for them.
     */
    public void toObject(Cursor c, DataFitnessSearchExercises obj) {



        if (cIndex(c, "exercise_id") > -1) {
            obj.setPrimaryKey(c.getInt(cIndex(c, "exercise_id")));

        }

        obj.exerciseName=(c.getString(cIndex(c, "exercise_name")));

        obj.exerciseDesc=(c.getString(cIndex(c, "exercise_desc")));
        obj.params=(c.getString(cIndex(c, "params")));
        // The selected exercise_img column is not used; the file name is built from the exercise
        // name, so "Squat" gives "thumb-Squat-a.jpg".
        obj.img= "thumb-"+ c.getString(cIndex(c, "exercise_name")) + "-a.jpg";


        if(cIndex(c,"fitness_category_id")>-1){
            obj.categoryId=(c.getInt(cIndex(c,"fitness_category_id")));

        }
        if(cIndex(c,"category_name")>-1){
            obj.primaryCategory=(c.getString(cIndex(c,"category_name")));
        }

        obj.otherCategories=(c.getString(cIndex(c,"other_categories")));
        // Changes a null other_categories to "", so callers can use string methods on it without a
        // null check.
        if(obj.otherCategories==null) {
            obj.otherCategories="";
        }
        obj.difficulty=(c.getString(cIndex(c, "difficulty")));


        if(cIndex(c,"fitness_category_id")>-1) {
            obj.categoryId = (c.getInt(cIndex(c, "fitness_category_id")));
        }
        if(cIndex(c,"cat_img")>-1) {
            obj.categoryImage = (c.getString(cIndex(c, "cat_img")));
        }
        if(cIndex(c,"fitness_video_id")>-1) {
            obj.exerciseVideoId = (c.getInt(cIndex(c, "fitness_video_id")));
        }
        if(cIndex(c,"exercise_variant")>-1) {
            obj.exerciseVariant = (c.getString(cIndex(c, "exercise_variant")));
        }
        if(cIndex(c,"fitness_equipment_id")>-1) {
            obj.equipmentId = (c.getInt(cIndex(c, "fitness_equipment_id")));
        }
        if(cIndex(c,"equipment_name")>-1) {
            obj.equipmentName = (c.getString(cIndex(c, "equipment_name")));
        }
        if(cIndex(c,"pro")>-1) {
            // a non-zero value marks a pro exercise
            obj.pro = c.getInt(cIndex(c, "pro")) != 0;
        }

    }
}
