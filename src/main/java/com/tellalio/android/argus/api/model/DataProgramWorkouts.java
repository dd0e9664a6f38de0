/*
 * Wraps the list of program workouts found under the JSON key "workouts", ignores any other keys,
 * and passes that list through a Parcel. Jackson builds it through the annotated constructor as an
 * ArrayList of DataProgramWorkout, and the getter exposes the same key when serializing. The list
 * is stored and returned as given, without copying, so every holder of the reference sees the same
 * contents.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataProgramWorkouts extends AbstractAPIObject {

    @JsonProperty("workouts")
    @JsonDeserialize(as = ArrayList.class, contentAs = DataProgramWorkout.class)
    private ArrayList<DataProgramWorkout> mDataProgramWorkouts;

    @JsonCreator
    public DataProgramWorkouts(@JsonProperty("workouts") @JsonDeserialize(as = ArrayList.class, contentAs = DataProgramWorkout.class) ArrayList<DataProgramWorkout> workouts) {
        mDataProgramWorkouts = workouts;
    }

    protected DataProgramWorkouts(Parcel in) {
        // The raw cast succeeds only if readParcelableList yields an ArrayList or null; any other
        // List type throws ClassCastException here.
        mDataProgramWorkouts = (ArrayList) ParcelHelper.readParcelableList(in, DataProgramWorkout.class.getClassLoader());
    }


    @JsonProperty("workouts")
    public ArrayList<DataProgramWorkout> getDataProgramWorkouts() {
        return mDataProgramWorkouts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest,mDataProgramWorkouts,flags);
    }

    public static final Creator<DataProgramWorkouts> CREATOR = new Creator<DataProgramWorkouts>() {
        @Override
        public DataProgramWorkouts createFromParcel(Parcel in) {
            return new DataProgramWorkouts(in);
        }

        @Override
        public DataProgramWorkouts[] newArray(int size) {
            return new DataProgramWorkouts[size];
        }
    };
}
