/*
 * Holds one program workout's exercise list and numeric workout id. Jackson fills it through the
 * creator, which deserializes exercises into an ArrayList, and Android rebuilds it through CREATOR
 * and the Parcel constructor. The list is kept as an unmodifiable view or null, and the list is
 * written before the id, an order both Parcel methods share.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanProgramWorkoutDetailsModel extends AbstractAPIObject {
    @JsonProperty("exercises")
    @JsonDeserialize(as = List.class, contentAs = WorkoutExercises.class)
    private List<WorkoutExercises> mExercises;
    /**
     * Boxed Integer, so a missing key leaves null; a value outside the int range fails
     * deserialization instead of being stored.
     */
    @JsonProperty("workout_id")
    private Integer mWorkoutId;

    public static final Parcelable.Creator<WorkoutPlanProgramWorkoutDetailsModel> CREATOR = new Parcelable.Creator<WorkoutPlanProgramWorkoutDetailsModel>() {
        @Override
        public WorkoutPlanProgramWorkoutDetailsModel createFromParcel(Parcel source) {
            return new WorkoutPlanProgramWorkoutDetailsModel(source);
        }

        @Override
        public WorkoutPlanProgramWorkoutDetailsModel[] newArray(int size) {
            return new WorkoutPlanProgramWorkoutDetailsModel[size];
        }
    };


    @JsonProperty("workout_id")
    public Integer getWorkoutId() {
        return mWorkoutId;
    }

    @JsonCreator
    public WorkoutPlanProgramWorkoutDetailsModel(@JsonDeserialize(as = ArrayList.class, contentAs = WorkoutExercises.class)
                                                 @JsonProperty("exercises") List<WorkoutExercises> list,
                                                 @JsonProperty("workout_id") Integer workoutId) {
        // Wrapping without copying means getExercises rejects modification, while null input stays
        // null.
        this.mExercises = list != null ? Collections.unmodifiableList(list) : null;
        this.mWorkoutId = workoutId;
    }

    /**
     * Reads the list before the id because writeToParcel writes them in that order.
     */
    protected WorkoutPlanProgramWorkoutDetailsModel(Parcel in) {
        List<WorkoutExercises> list = ParcelHelper.readParcelableList(in, WorkoutExercises.class.getClassLoader());
        mExercises = list != null ? Collections.unmodifiableList(list) : null;
        mWorkoutId = ParcelHelper.readNullableInteger(in);
    }

    @JsonProperty("exercises")
    public List<WorkoutExercises> getExercises() {
        return mExercises;
    }

    /**
     * The element flags go to the list write; the nullable id follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest, mExercises, flags);
        ParcelHelper.writeNullable(dest, mWorkoutId);
    }

}
