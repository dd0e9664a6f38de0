/*
 * Models one workout of a training program as parsed from JSON by Jackson, passed between Android
 * components as a Parcelable, and tagged with a display lock state. The @JsonCreator constructor
 * merges alternative JSON keys into single fields, and Jackson fills the other annotated fields
 * directly. writeToParcel and the Parcel constructor must list fields in exactly the same order,
 * because values are read back by position. lockMode is not set by parsing or unparcelling;
 * process must run once locked is known, and derives it from the subscription flag in
 * WorkoutPlansPreferences.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DataProgramWorkout extends AbstractAPIObject {

    /**
     * Kept as a Long internally; callers see it only as text through getId.
     */
    @JsonProperty("id")
    private Long id;

    @JsonProperty("workout_name")
    public String workoutName;

    @JsonProperty("name")
    public String name;

    @JsonProperty("description")
    public String workoutDescription;

    @JsonProperty("workout_duration")
    public Integer workoutDuration;

    @JsonProperty("workout_uuid")
    public String uuid;

    @JsonProperty("workout_calories")
    public String calories;

    @JsonProperty("workout_met")
    private Double workoutMet;

    @JsonProperty("exercises")
    @JsonDeserialize(as=ArrayList.class, contentAs=WorkoutExercises.class)
    public List<WorkoutExercises> exerciseList;

    /**
     * process treats only the value 1 as locked; any other non-null value counts as unlocked.
     */
    @JsonProperty("workout_locked")
    public Integer locked; //0 or 1

    @JsonProperty("workout")
    public String workout;

    @JsonProperty("remoteid")
    private String remoteId;

    @JsonProperty("workout_type")
    public String workoutType;

    @JsonProperty("originator_uuid")
    public String originatorUuid;

    @JsonProperty("sort_order")
    public String sortOrder;

    @JsonProperty("workout_series")
    public String workoutSeries;

    @JsonProperty("isCircuit")
    public Boolean isCircuit;

    @JsonProperty("workout_category")
    public String workoutCategory;

    @JsonProperty("workout_note")
    public String workoutNote;

    @JsonProperty("category")
    public String fitnessTest;

    /**
     * userId, updated_on, deleted_on, createdOn and lockMode have no JSON annotation and are not
     * written to the parcel, so an unparcelled copy has them all null.
     */
    public Integer userId;

    public Date updated_on;

    public Date deleted_on;

    public Date createdOn;

    public Integer lockMode; //0 unlocked, 1 locked for non-subscribers, 2 locked for subscribers

    /**
     * Formats the numeric id as decimal text, so 42 becomes "42"; a null id yields the text "null"
     * rather than an exception.
     */
    @JsonIgnore
    public String getId() {
        return String.format("%d", this.id);
    }

    /**
     * A missing MET value comes back as Double.MIN_VALUE, the smallest positive double, rather
     * than zero or null, so callers always get a primitive.
     */
    @JsonIgnore
    public double getWorkoutMet() {
        if (workoutMet == null) return Double.MIN_VALUE;
        return workoutMet;
    }

    @JsonIgnore
    public void setWorkoutMet(Double workoutMet) {
        this.workoutMet = workoutMet;
    }

    @JsonIgnore
    public List<WorkoutExercises> getWorkoutExercises() {
        return exerciseList;
    }

    /**
     * Stores the list exactly as given, without the read-only wrapping that the JSON and Parcel
     * constructors apply.
     */
    @JsonIgnore
    public void setWorkoutExerciseses(List<WorkoutExercises> workoutExercise) {
        this.exerciseList = workoutExercise;
    }


    /**
     * Starts a blank workout with an empty name, calories "0.0" and duration 0 instead of nulls;
     * all other fields stay null.
     */
    public DataProgramWorkout(){
        this.workoutName = "";
        this.calories = "0.0";
        this.workoutDuration = 0;
    }

    /**
     * In each pair of alternative keys the first non-null value wins: workout_cal_default over
     * workout_calories, workout_name over name, and workout_description over description. For
     * example, {"name":"Core","workout_calories":"120"} gives workoutName "Core" and calories
     * "120", and adding "workout_cal_default":"90" changes calories to "90".
     */
    @JsonCreator
    public DataProgramWorkout(@JsonProperty("id") Long id,
                              @JsonProperty("workout_name") String workoutNameS,
                              @JsonProperty("name") String name,
                              @JsonProperty("workout_description") String workoutDescription,
                              @JsonProperty("description") String description,
                              @JsonProperty("workout_duration") Integer workoutDuration,
                              @JsonProperty("workout_uuid") String uuid,
                              @JsonProperty("workout_cal_default") String workoutCalDefault,
                              @JsonProperty("workout_calories") String workoutCalories,
                              @JsonProperty("workout_met") Double workoutMet,
                              @JsonProperty("exercises") @JsonDeserialize(as=ArrayList.class, contentAs=WorkoutExercises.class) List<WorkoutExercises> exercises,
                              @JsonProperty("workout_locked") Integer locked

    ){
        this.id = id;
        this.calories = (workoutCalDefault != null?workoutCalDefault:workoutCalories);
        this.workoutName = (workoutNameS != null?workoutNameS:name);
        this.workoutDescription = (workoutDescription != null?workoutDescription:description);
        this.workoutDuration = workoutDuration;
        this.uuid = uuid;
        this.workoutMet = workoutMet;
        // Wraps the parsed list in a read-only view, so callers cannot add or remove exercises
        // through getWorkoutExercises; a null list stays null.
        this.exerciseList = exercises != null ? Collections.unmodifiableList(exercises): null;
        this.locked = locked;

    }

    /**
     * Reads fields in the same order writeToParcel wrote them; adding, removing or reordering a
     * field on one side but not the other shifts every later value.
     */
    protected DataProgramWorkout(Parcel in) {
        id = ParcelHelper.readNullableLong(in);
        calories = ParcelHelper.readNullableString(in);
        workoutName = ParcelHelper.readNullableString(in);
        workoutDescription = ParcelHelper.readNullableString(in);
        workoutDuration = ParcelHelper.readNullableInteger(in);
        uuid = ParcelHelper.readNullableString(in);
        workoutMet = ParcelHelper.readNullableDouble(in);
        List<WorkoutExercises> exercises = ParcelHelper.readParcelableList(in,WorkoutExercises.class.getClassLoader());
        exerciseList = exercises != null ? Collections.unmodifiableList(exercises): null;
        locked = ParcelHelper.readNullableInteger(in);
        workout = ParcelHelper.readNullableString(in);
        remoteId = ParcelHelper.readNullableString(in);
        workoutType = ParcelHelper.readNullableString(in);
        originatorUuid = ParcelHelper.readNullableString(in);
        sortOrder = ParcelHelper.readNullableString(in);
        workoutSeries = ParcelHelper.readNullableString(in);
        isCircuit = ParcelHelper.readNullableBoolean(in);
        workoutCategory = ParcelHelper.readNullableString(in);
        workoutNote = ParcelHelper.readNullableString(in);
        fitnessTest = ParcelHelper.readNullableString(in);
    }

    /**
     * Derives lockMode from locked and the subscription flag: locked 1 gives 2 for subscribers and
     * 1 for everyone else, and any other value gives 0. locked must be non-null here, because
     * intValue is called on it directly.
     */
    public void process(Context context) {
        WorkoutPlansPreferences preferences = WorkoutPlansPreferences.getInstance();

        if (preferences.isSubscribed()) {
            if (this.locked.intValue() == 1) {
                this.lockMode = 2;
            } else {
                this.lockMode = 0;
            }
        } else {
            if (this.locked.intValue() == 1) {
                this.lockMode = 1;
            } else {
                this.lockMode = 0;

            }
        }

    }

    /**
     * Required by the Parcelable contract so Android can rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<DataProgramWorkout> CREATOR = new Parcelable.Creator<DataProgramWorkout>() {
        @Override
        public DataProgramWorkout createFromParcel(Parcel in) {
            return new DataProgramWorkout(in);
        }

        @Override
        public DataProgramWorkout[] newArray(int size) {
            return new DataProgramWorkout[size];
        }
    };

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest,id);
        ParcelHelper.writeNullable(dest,calories);
        ParcelHelper.writeNullable(dest,workoutName);
        ParcelHelper.writeNullable(dest,workoutDescription);
        ParcelHelper.writeNullable(dest,workoutDuration);
        ParcelHelper.writeNullable(dest,uuid);
        ParcelHelper.writeNullable(dest,workoutMet);
        // The exercise list uses ParcelHelper's list writer rather than writeNullable, and the
        // Parcel constructor reads it back with the exercise class's class loader.
        ParcelHelper.writeParcelableList(dest,exerciseList,flags);
        ParcelHelper.writeNullable(dest,locked);
        ParcelHelper.writeNullable(dest,workout);
        ParcelHelper.writeNullable(dest,remoteId);
        ParcelHelper.writeNullable(dest,workoutType);
        ParcelHelper.writeNullable(dest,originatorUuid);
        ParcelHelper.writeNullable(dest,sortOrder);
        ParcelHelper.writeNullable(dest,workoutSeries);
        ParcelHelper.writeNullable(dest,isCircuit);
        ParcelHelper.writeNullable(dest,workoutCategory);
        ParcelHelper.writeNullable(dest,workoutNote);
        ParcelHelper.writeNullable(dest,fitnessTest);
    }
}
