/*
 * Describes the next workout to download: its exercise list, identifiers, and MET, duration and
 * default calorie values. Jackson creates it through the annotated constructor, since the class
 * has getters but no setters, and Android recreates it from a Parcel via CREATOR. Both
 * construction paths wrap the exercise list as an unmodifiable view, so holders of the model
 * cannot change the list through its getter.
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
public class WorkoutPlanDownloadNextWorkoutDetailModel extends AbstractAPIObject {
    /**
     * Exercises are read into an ArrayList of WorkoutExercises; after construction this field
     * holds an unmodifiable view or null.
     */
    @JsonProperty("exercises")
    @JsonDeserialize(as = ArrayList.class, contentAs = WorkoutExercises.class)
    private List<WorkoutExercises> mWorkoutExerciseses;
    @JsonProperty("workout_uuid")
    private String mWorkoutUuid;
    @JsonProperty("workout_id")
    private Long mWorkoutId;
    @JsonProperty("program_id")
    private Long mProgramId;
    /**
     * The MET, duration and default calorie values are boxed Doubles, so each stays null when its
     * key is missing instead of becoming 0.0.
     */
    @JsonProperty("workout_met")
    private Double mWorkoutMet;
    @JsonProperty("workout_duration")
    private Double mWorkoutDuration;
    @JsonProperty("workout_cal_default")
    private Double mWorkoutCalDefault;

    public static final Parcelable.Creator<WorkoutPlanDownloadNextWorkoutDetailModel> CREATOR = new Parcelable.Creator<WorkoutPlanDownloadNextWorkoutDetailModel>() {
        @Override
        public WorkoutPlanDownloadNextWorkoutDetailModel createFromParcel(Parcel source) {
            return new WorkoutPlanDownloadNextWorkoutDetailModel(source);
        }

        @Override
        public WorkoutPlanDownloadNextWorkoutDetailModel[] newArray(int size) {
            return new WorkoutPlanDownloadNextWorkoutDetailModel[size];
        }
    };

    /**
     * Returns the unmodifiable view, so add, remove or set calls on the result throw
     * UnsupportedOperationException; the result may be null.
     */
    public List<WorkoutExercises> getWorkoutExercises() {
        return mWorkoutExerciseses;
    }

    public String getWorkoutUuid() {
        return mWorkoutUuid;
    }

    public Long getWorkoutId() {
        return mWorkoutId;
    }

    public Long getProgramId() {
        return mProgramId;
    }

    public Double getWorkoutMet() {
        return mWorkoutMet;
    }

    public Double getWorkoutDuration() {
        return mWorkoutDuration;
    }

    public Double getWorkoutCalDefault() {
        return mWorkoutCalDefault;
    }

    /**
     * Jackson fills the object through this creator; parameters for keys missing from the JSON
     * arrive as null.
     */
    @JsonCreator
    public WorkoutPlanDownloadNextWorkoutDetailModel(@JsonProperty("exercises")@JsonDeserialize(as = ArrayList.class, contentAs = WorkoutExercises.class)List<WorkoutExercises> workoutExercises,
                                      @JsonProperty("workout_uuid")String workoutUuid,
                                      @JsonProperty("workout_id")Long workoutId,
                                      @JsonProperty("program_id")Long programId,
                                      @JsonProperty("workout_met")Double workoutMet,
                                      @JsonProperty("workout_duration")Double workoutDuration,
                                      @JsonProperty("workout_cal_default")Double workoutCalDefault) {
        // Null is kept as null so a missing key stays distinguishable from an empty list;
        // otherwise the list is wrapped, not copied, so later changes to the passed list still
        // show through the view.
        this.mWorkoutExerciseses = workoutExercises != null ? Collections.unmodifiableList(workoutExercises) : null;
        this.mWorkoutUuid = workoutUuid;
        this.mWorkoutId = workoutId;
        this.mProgramId = programId;
        this.mWorkoutMet = workoutMet;
        this.mWorkoutDuration = workoutDuration;
        this.mWorkoutCalDefault = workoutCalDefault;
    }

    protected WorkoutPlanDownloadNextWorkoutDetailModel(Parcel in) {
        // The WorkoutExercises class loader is passed so the Parcel can instantiate the list's
        // element type when reading.
        List<WorkoutExercises> list = ParcelHelper.readParcelableList(in, WorkoutExercises.class.getClassLoader());
        this.mWorkoutExerciseses = list != null ? Collections.unmodifiableList(list) : null;
        this.mWorkoutUuid = ParcelHelper.readNullableString(in);
        this.mWorkoutId = ParcelHelper.readNullableLong(in);
        this.mProgramId = ParcelHelper.readNullableLong(in);
        this.mWorkoutMet = ParcelHelper.readNullableDouble(in);
        this.mWorkoutDuration = ParcelHelper.readNullableDouble(in);
        this.mWorkoutCalDefault = ParcelHelper.readNullableDouble(in);
    }

    /**
     * Order here must match the Parcel constructor: list, uuid, workout id, program id, MET,
     * duration, calories; flags go on to the list write for its elements.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest, mWorkoutExerciseses, flags);
        ParcelHelper.writeNullable(dest, mWorkoutUuid);
        ParcelHelper.writeNullable(dest, mWorkoutId);
        ParcelHelper.writeNullable(dest, mProgramId);
        ParcelHelper.writeNullable(dest, mWorkoutMet);
        ParcelHelper.writeNullable(dest, mWorkoutDuration);
        ParcelHelper.writeNullable(dest, mWorkoutCalDefault);
    }
}
