/*
 * Maps rows of the fitness_workout_exercises table to objects and back. The uuid constructor loads
 * a single row, and the two list methods load every row of a workout in sort_order. Each of these
 * passes the cursor to toObject and then resolves the linked exercise. getContentValues and
 * insert/update write an object back. The workoutExercise map holds "params" and "param_order", is
 * stored as JSON text through the shared Jackson mapper, is shown by getParams and is seeded by
 * setDefaultWorkoutExerciseParams. toJSONObject builds an org.json payload from the loaded fields
 * and exercise.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.data.BaseDataEntity;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class DataFitnessWorkoutExercise extends BaseDataEntity {
    private static final String TAG = DataFitnessWorkoutExercise.class.getSimpleName();
    /**
     * The anonymous subclass captures the generic type, so Jackson builds a HashMap<String,
     * Object> rather than an untyped value. A single instance is shared by every read.
     */
    private static final TypeReference<HashMap<String, Object>> HASH_MAP_TYPE_REFERENCE = new TypeReference<HashMap<String, Object>>() {};
    /**
     * Stays -1 until toObject reads the row id or insert stores the new row id; update uses it as
     * the WHERE key.
     */
    public Integer workoutExerciseId = -1;
    public String uuid;
    public String workoutUuid;
    public DataFitnessWorkout workoutCategory;
    public Integer workout_subcategory_Id;
    public String type;
    public String exerciseId;
    public Boolean dirty = false;
    /**
     * Expected keys are "params" (parameter name to value string, with "-" for unset) and
     * "param_order" (comma-separated names). The whole map is persisted as workout_exercise_json.
     */
    public HashMap<String, Object> workoutExercise;
    public Integer sortOrder;
    /**
     * Defaults to "" so the equalsIgnoreCase checks in the loaders and toJSONObject do not hit
     * null on an object that was never loaded.
     */
    public String exerciseType = "";
    public String hname;
    public String serverId;
    public Date createdOn;
    public Date updatedOn;
    public Date deletedOn;
    public DataFitnessExercise exercise;

    public DataFitnessWorkoutExercise() {

    }

    /**
     * If no row has this uuid, the object keeps its defaults (workoutExerciseId -1, exercise
     * null). Any exception is logged and swallowed, so the caller may receive a partly filled
     * object.
     */
    public DataFitnessWorkoutExercise(String uuid, Database instance) {
        Cursor c = null;
        try {
            SQLiteDatabase liteDatabase = instance.getReadableDatabase();
            String query = "SELECT workout_exercise_id,uuid,workout_uuid,type,exercise_id,exercise_type,sort_order,h_name,workout_exercise_json,server_id,created_on,updated_on,deleted_on from  ";
            query += "fitness_workout_exercises";
            query += "  where uuid =?";
            c = liteDatabase.rawQuery(query, new String[]{uuid});
            if (c.getCount() > 0) {
                c.moveToFirst();
                toObject(c, this);
                // A case-insensitive "custom" loads a custom exercise by its string id; any other
                // type resolves a search exercise by numeric id.
                if (exerciseType.equalsIgnoreCase("custom")) {
                    exercise = new DataFitnessCustomExercises(exerciseId, instance);
                } else {
                    // An empty id becomes -1. For example, "42" gives 42, "" gives -1, and a
                    // non-numeric id throws NumberFormatException, which the catch below logs,
                    // leaving exercise null.
                    int searchId = Integer.parseInt(exerciseId.length() < 1 ? "-1" : exerciseId);
                    exercise = new DataFitnessSearchExercises(instance, searchId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception while selecting DataFitnessWorkoutExcerices: ", ex);
        } finally {
            // Closes the cursor on both the success and the exception path; c stays null if the
            // query itself failed.
            if (c != null)
                c.close();
        }
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        workoutExerciseId = pk;
    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     *
     * @param workoutCategory  DataFitnessWorkout
     * @param instance  Database
     * @return return all workout exercises of the workout  sorted by sort_order.
     */
    public ArrayList<DataFitnessWorkoutExercise> getWorkoutExercisesOnWorkoutIncludingDeleted(
             DataFitnessWorkout workoutCategory, Database instance) {


        // Unlike getWorkoutExercisesOnWorkout, this has no deleted_on filter, so soft-deleted rows
        // are returned too. There is no catch, so a query failure or a non-numeric exercise_id
        // propagates to the caller.
        SQLiteDatabase liteDatabase = instance.getReadableDatabase();
        String query = "SELECT workout_exercise_id,uuid,workout_uuid,type,exercise_id,exercise_type,sort_order,h_name,workout_exercise_json,server_id,created_on,updated_on,deleted_on from  ";
        query += "fitness_workout_exercises";
        query += "  where  workout_uuid=? order by sort_order";
        Cursor c = liteDatabase.rawQuery(query,  new String[]{workoutCategory.uuid});
        ArrayList<DataFitnessWorkoutExercise> workoutExercisesCategories = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                DataFitnessWorkoutExercise w = new DataFitnessWorkoutExercise();
                // toObject writes into w, not this; the receiver is only used as the mapper.
                this.toObject(c, w);
                if (w.exerciseType.equalsIgnoreCase("custom")) {
                    w.exercise = new DataFitnessCustomExercises(w.exerciseId, instance);
                } else {
                    int searchId = Integer.parseInt(w.exerciseId.length() < 1 ? "-1" : w.exerciseId);
                    w.exercise = new DataFitnessSearchExercises(instance, searchId);
                }

                // Every returned item shares the caller's workout object as its category.
                w.workoutCategory = workoutCategory;
                workoutExercisesCategories.add(w);

            }
        } finally {
            c.close();
        }
        return workoutExercisesCategories;
    }

    public ArrayList<DataFitnessWorkoutExercise> getWorkoutExercisesOnWorkout(
             DataFitnessWorkout workoutCategory, Database instance) {
        Cursor c = null;
        ArrayList<DataFitnessWorkoutExercise> workoutExercisesCategories = new ArrayList<>();
        try {
            SQLiteDatabase liteDatabase = instance.getReadableDatabase();

            String query = "SELECT workout_exercise_id,uuid,workout_uuid,type,exercise_id,exercise_type,sort_order,h_name,workout_exercise_json,server_id,created_on,updated_on,deleted_on from  ";
            query += "fitness_workout_exercises";
            // deleted_on=0 keeps only live rows: getContentValues writes 0 when deletedOn is null,
            // and toObject reads values of 0 or less back as null. On an exception the rows
            // gathered so far are returned.
            query += "  where deleted_on=0 and workout_uuid=? order by sort_order";
            c = liteDatabase.rawQuery(query,  new String[]{workoutCategory.uuid});

            while (c.moveToNext()) {
                DataFitnessWorkoutExercise w = new DataFitnessWorkoutExercise();
                this.toObject(c, w);
                if (w.exerciseType.equalsIgnoreCase("custom")) {
                    w.exercise = new DataFitnessCustomExercises(w.exerciseId, instance);
                } else {
                    int searchId = Integer.parseInt(w.exerciseId.length() < 1 ? "-1" : w.exerciseId);
                    w.exercise = new DataFitnessSearchExercises(instance, searchId);
                }
                w.workoutCategory = workoutCategory;
                workoutExercisesCategories.add(w);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception while get workout exercises: ", ex);
        } finally {
            if (c != null)
                c.close();
        }
        return workoutExercisesCategories;
    }

    /**
     * Reads by column name, so column order in the query does not matter. workout_exercise_id is
     * read only when the cursor has that column; the other columns are assumed present.
     */
    public void toObject(Cursor c, DataFitnessWorkoutExercise obj) {
        if (cIndex(c, "workout_exercise_id") > -1) {
            obj.workoutExerciseId = c.getInt(cIndex(c, "workout_exercise_id"));
        }

        obj.uuid = c.getString(cIndex(c, "uuid"));
        obj.workoutUuid = c.getString(cIndex(c, "workout_uuid"));
        obj.type = c.getString(cIndex(c, "type"));
        obj.exerciseId = c.getString(cIndex(c, "exercise_id"));
        obj.exerciseType = c.getString(cIndex(c, "exercise_type"));
        obj.sortOrder = c.getInt(cIndex(c, "sort_order"));
        obj.hname = c.getString(cIndex(c, "h_name"));
        // Malformed JSON leaves the map null. A null column skips parsing and leaves whatever map
        // obj already held.
        try {
            final ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            String json = c.getString(cIndex(c, "workout_exercise_json"));
            if (json != null)
                obj.workoutExercise = mapper.readValue(json, HASH_MAP_TYPE_REFERENCE);
        } catch (IOException ex) {
            obj.workoutExercise = null;
        }
        obj.serverId = c.getString(cIndex(c, "server_id"));
        // Timestamps are stored as epoch milliseconds.
        obj.createdOn = new Date(c.getLong(cIndex(c, "created_on")));
        obj.updatedOn = new Date(c.getLong(cIndex(c, "updated_on")));
        if (c.getLong(cIndex(c, "deleted_on"))<= 0) {
            obj.deletedOn = null;
        } else {
            obj.deletedOn = new Date(c.getLong(cIndex(c, "deleted_on")));
        }
        // These defaults run before the callers resolve the exercise. A null exercise_id becomes
        // "-1", which parses to -1, and a null exercise_type becomes "", which takes the
        // search-exercise branch.
        if (obj.serverId ==null) obj.serverId = "";
        if (obj.exerciseType == null) obj.exerciseType ="";
        if (obj.type == null) obj.type = "";
        if (obj.exerciseId == null) obj.exerciseId = "-1";
    }

    @Override
    public int cIndex(Cursor c, String n) {
        // Returns -1 when the cursor has no column with that name.
        return (c.getColumnIndex(n));
    }

    @Override
    public int insert(Database instance) {
        try {
            SQLiteDatabase db = instance.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
            // becomes the primary key. If an exception is thrown before insert returns, the method
            // returns -1 without changing the field.
            workoutExerciseId = (int) db.insert("fitness_workout_exercises", null, this.getContentValues(false));
            return workoutExerciseId;
        } catch (Exception ex) {
            return -1;
        }

    }

    @Override
    public boolean update(Database instance) {
        try {
            SQLiteDatabase db = instance.getWritableDatabase();
            ContentValues vals = this.getContentValues(true);
            db.update("fitness_workout_exercises", vals, "workout_exercise_id=?", new String[]{this.workoutExerciseId.toString()});
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public ContentValues getContentValues(boolean update) {
        // uuid and created_on are written on both insert and update. createdOn and updatedOn must
        // be non-null, or the NullPointerException reaches the catch in insert or update.
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout_uuid", workoutUuid);
        contentValues.put("exercise_id", exerciseId);
        try {
            final ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            String json = mapper.writeValueAsString(this.workoutExercise);
            contentValues.put("workout_exercise_json", json);
        } catch (Exception ex) {
            // If serialization fails, an empty JSON object is stored instead of dropping the
            // column.
            contentValues.put("workout_exercise_json", "{}");
        }
        contentValues.put("exercise_type", exerciseType);
        contentValues.put("type", type);
        contentValues.put("h_name", hname);
        contentValues.put("server_id", serverId);
        contentValues.put("uuid", uuid);
        contentValues.put("sort_order", sortOrder);
        contentValues.put("updated_on", updatedOn.getTime());
        // A null deletedOn is stored as 0, the value getWorkoutExercisesOnWorkout filters on.
        if (this.deletedOn != null)
            contentValues.put("deleted_on", deletedOn.getTime());
        else
            contentValues.put("deleted_on", 0);
        contentValues.put("created_on", createdOn.getTime());
        return contentValues;
    }
    /**
     * The first exception stops building and is logged, so a partial object can be returned.
     * exercise must be loaded, or exercise_name fails and every later key is missing. serverId
     * must be non-null; toObject guarantees at least "".
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("remoteid", this.uuid);
            if (serverId.length() >0)
                jsonObj.put("id", this.serverId);

            jsonObj.put("exercise_id", this.exerciseId);
            jsonObj.put("exercise_name", this.exercise.exerciseName);
            jsonObj.put("object_type", this.type);
            jsonObj.put("exercise_type", this.exerciseType);
            if (workoutExercise !=null) {
                try {
                    final ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
                    String json = mapper.writeValueAsString(this.workoutExercise);
                    // The map is re-serialized and parsed so it nests as an object rather than as
                    // a string.
                    jsonObj.put("workout_exercise_json", new JSONObject(json));
                } catch (Exception ex) {
                    jsonObj.put("workout_exercise_json", new JSONObject());
                }
            }
            jsonObj.put("workout_uuid", this.workoutUuid);
            // sort_order is sent as a string, so a null sortOrder becomes "null".
            jsonObj.put("sort_order", String.valueOf(this.sortOrder));
            jsonObj.put("hname", hname);
            jsonObj.put("server_id", serverId);
            // The cast relies on the loaders having created a DataFitnessCustomExercises for
            // custom rows.
            if (this.exerciseType.equalsIgnoreCase("Custom")) {
                jsonObj.put("custom_exercise", ((DataFitnessCustomExercises) this.exercise).toJSONObject());
            }
            jsonObj.put("timestamp", this.createdOn.getTime());
            if (this.deletedOn !=null) {
                // Date.getYear counts from 1900, so any deletion date after 1899 marks the row
                // deleted. For example, epoch millisecond 1 gives 70, which is greater than 0.
                if (this.deletedOn.getYear() > 0)
                    jsonObj.put("deleted", true);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return jsonObj;

    }

    /**
     * For example, params {sets:"3", reps:"10", rest:"-"} with param_order "sets,reps,rest" builds
     * ",3 sets,10 reps"; "-" values are skipped, and substring(1) drops the leading comma, giving
     * "3 sets,10 reps". Without param_order, the key order of the HashMap is used. Any exception,
     * such as a null map or a non-string value, yields "".
     */
    public String getParams() {

        try {
            if (workoutExercise.size() > 0) {
                if (workoutExercise.containsKey("params")) {
                    ArrayList<String> paramOrder = new ArrayList<String>();
                    HashMap<String, String> params = (HashMap<String, String>) workoutExercise.get("params");
                    for (String tempKey : params.keySet()) {
                        paramOrder.add(tempKey);
                    }
                    if (workoutExercise.containsKey("param_order")) {
                        paramOrder = new ArrayList<>(Arrays.asList(((String) (workoutExercise.get("param_order"))).split(",")));
                    }
                    String value = "";
                    for (String tempKey : paramOrder) {
                        String paramValue = "";
                        // An empty value counts as "-" and is skipped. A name listed in
                        // param_order but missing from params returns null, throws here, and turns
                        // the whole summary into "".
                        if (params.get(tempKey).length() < 1) paramValue = "-";
                        else paramValue = params.get(tempKey);

                        if (!paramValue.equalsIgnoreCase("-")) {
                            String key = tempKey;
                            // When tryParseInt on the value with 's' removed yields 1, a trailing
                            // 's' is dropped from the key, so a count of 1 reads "1 set" instead
                            // of "1 sets".
                            if (WorkoutPlansManager.getInstance().tryParseInt(paramValue.replace("s", "")) == 1 && key.endsWith("s"))
                                key = key.substring(0, key.length() - 1);
                            // duration gets "min" appended, so "20" is shown as "20min duration".
                            if (key.equalsIgnoreCase("duration")) paramValue += "min";
                            value = String.format("%s,%s %s", value, paramValue, key);
                        }
                    }
                    return value.length() > 1 ? value.substring(1) : value;
                } else return "";
            } else return "";

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Replaces any existing map, discarding values already entered. exercise and its paramDetails
     * must be loaded; a null throws to the caller. For example, details reps, weight, duration
     * give the order "sets,reps,duration,rest"; unrecognized names such as weight are ignored. All
     * values start as "-", so getParams shows nothing until they are set.
     */
    public void setDefaultWorkoutExerciseParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder paramOrder = new StringBuilder();
        params.put("sets", "-");
        paramOrder.append("sets");
        for (DataParamDetail obj : exercise.paramDetails) {
            if (obj.paramName.equalsIgnoreCase("reps")) {
                params.put("reps", "-");
                paramOrder.append(",reps");
            } else if (obj.paramName.equalsIgnoreCase("duration")) {
                params.put("duration", "-");
                paramOrder.append(",duration");
            } else if (obj.paramName.equalsIgnoreCase("incline")) {
                params.put("incline", "-");
                paramOrder.append(",incline");
            } else if (obj.paramName.equalsIgnoreCase("jumps")) {
                params.put("jumps", "-");
                paramOrder.append(",jumps");
            } else if (obj.paramName.equalsIgnoreCase("laps")) {
                params.put("laps", "-");
                paramOrder.append(",laps");
            } else if (obj.paramName.equalsIgnoreCase("resistance")) {
                params.put("resistance", "-");
                paramOrder.append(",resistance");
            } else if (obj.paramName.equalsIgnoreCase("steps")) {
                params.put("steps", "-");
                paramOrder.append(",steps");
            }
        }
        params.put("rest", "-");
        paramOrder.append(",rest");
        workoutExercise = new HashMap<>();
        workoutExercise.put("param_order", paramOrder.toString());
        workoutExercise.put("params", params);
    }



    public String getFormatedText(String text) {
        // Returns "" for null and any other text unchanged.
        if (text == null) text = "";

        return text;
    }


}
