/*
 * Holds one exercise entry parsed from JSON, with its name, numeric id, sets, reps, rest, object
 * type and a map of video values. Jackson builds it through the annotated constructor and skips
 * unknown JSON keys; the annotated setters also let callers change fields afterwards. Android
 * rebuilds it from a Parcel by reading the fields back in the exact order writeToParcel wrote
 * them. getExerciseVideoValue is the lookup into the video map that treats a missing map, a
 * missing key and an empty value the same way.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

/**
 * WorkoutExercises class for the workout exercises.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutExercises extends AbstractAPIObject {

    @JsonProperty("exercise_name")
    private String mExerciseName;

    /**
     * Boxed Integer rather than int, so a missing or null "exercise_uuid" stays null instead of
     * becoming 0, and callers of getExerciseUuid must expect null.
     */
    @JsonProperty("exercise_uuid")
    private Integer mExerciseUuid;

    @JsonProperty("exercise_sets")
    private String mExerciseSets;

    @JsonProperty("exercise_reps")
    private String mExerciseReps;

    @JsonProperty("exercise_rest")
    private String mExerciseRests;

    @JsonProperty("object_type")
    private String mObjectType;

    /**
     * Jackson fills this as a HashMap with String keys and String values; it is null when the JSON
     * has no "exercise_video_json", which getExerciseVideoValue allows for.
     */
    @JsonProperty("exercise_video_json")
    @JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
    private Map<String, String> mExerciseVideoJson;

    @JsonProperty("exercise_name")
    public String getExerciseName() {
        return mExerciseName;
    }

    @JsonProperty("exercise_name")
    public void setExerciseName(String exerciseName) {
        this.mExerciseName = exerciseName;
    }

    @JsonProperty("exercise_uuid")
    public Integer getExerciseUuid() {
        return mExerciseUuid;
    }

    @JsonProperty("exercise_uuid")
    public void setExerciseUuid(Integer exerciseUuid) {
        this.mExerciseUuid = exerciseUuid;
    }

    @JsonProperty("exercise_sets")
    public String getExerciseSets() {
        return mExerciseSets;
    }

    @JsonProperty("exercise_sets")
    public void setExerciseSets(String exerciseSets) {
        this.mExerciseSets = exerciseSets;
    }

    @JsonProperty("exercise_reps")
    public String getExerciseReps() {
        return mExerciseReps;
    }

    @JsonProperty("exercise_reps")
    public void setExerciseReps(String exerciseReps) {
        this.mExerciseReps = exerciseReps;
    }

    @JsonProperty("exercise_rest")
    public String getExerciseRests() {
        return mExerciseRests;
    }

    @JsonProperty("exercise_rest")
    public void setExerciseRests(String exerciseRests) {
        this.mExerciseRests = exerciseRests;
    }

    @JsonProperty("object_type")
    public String getObjectType() {
        return mObjectType;
    }

    @JsonProperty("object_type")
    public void setObjectType(String objectType) {
        this.mObjectType = objectType;
    }

    /**
     * Returns the stored map itself, so a caller that changes it also changes this object's state.
     */
    @JsonProperty("exercise_video_json")
    public Map<String, String> getExerciseVideoJson() {
        return mExerciseVideoJson;
    }

    @JsonProperty("exercise_video_json")
    @JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
    public void setExerciseVideoJson(Map<String, String> exerciseVideoJson) {
        this.mExerciseVideoJson = exerciseVideoJson;
    }

    /**
     * Helper method to extract a value from property exercise_video_json
     * @param key Key of the value to look up
     * @return Value of selected key or null if missing or empty
     */
    @JsonIgnore
    public String getExerciseVideoValue(final String key) {
        // Stays null unless a non-empty value is found. For example, with the map {"a": ""} and
        // key "a" the result is null, the same as for a missing key or a null map, while {"a":
        // "x"} gives "x".
        String val = null;

        if(mExerciseVideoJson != null ) {
            String workoutVideo = mExerciseVideoJson.get(key);
            if(workoutVideo != null && workoutVideo.length() > 0) {
                val = workoutVideo;
            }
        }

        return val;
    }

    /**
     * Constructor used for JSON deserialization of the WorkoutExercises.
     */
    @JsonCreator
    public WorkoutExercises(
            @JsonProperty("exercise_name") String exerciseName,
            @JsonProperty("exercise_uuid") Integer exerciseUuid,
            @JsonProperty("exercise_sets") String exerciseSets,
            @JsonProperty("exercise_reps") String exerciseReps,
            @JsonProperty("exercise_rest") String exerciseRest,
            @JsonProperty("object_type") String objectType,
            @JsonProperty("exercise_video_json")
            @JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
            HashMap<String, String> exerciseVideoJson) {
        // Every argument may be null and is stored as given; the map is kept as the same instance,
        // not copied.
        mExerciseName = exerciseName;
        mExerciseUuid = exerciseUuid;
        mExerciseSets = exerciseSets;
        mExerciseReps = exerciseReps;
        mExerciseRests = exerciseRest;
        mObjectType = objectType;
        mExerciseVideoJson = exerciseVideoJson;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below, because
        // a Parcel is read back in sequence. Moving, adding or removing one field on only one side
        // shifts every later field. Nullable writes are used because any field may be null.
        ParcelHelper.writeNullable(dest, mExerciseName);
        ParcelHelper.writeNullable(dest, mExerciseUuid);
        ParcelHelper.writeNullable(dest, mExerciseSets);
        ParcelHelper.writeNullable(dest, mExerciseReps);
        ParcelHelper.writeNullable(dest, mExerciseRests);
        ParcelHelper.writeNullable(dest, mObjectType);
        ParcelHelper.writeStringMap(dest, mExerciseVideoJson);
    }

    protected WorkoutExercises(Parcel in) {
        mExerciseName = ParcelHelper.readNullableString(in);
        // The id is read back as a nullable Integer to match the nullable write of the Integer
        // field, so a null id survives the round trip.
        mExerciseUuid = ParcelHelper.readNullableInteger(in);
        mExerciseSets = ParcelHelper.readNullableString(in);
        mExerciseReps = ParcelHelper.readNullableString(in);
        mExerciseRests = ParcelHelper.readNullableString(in);
        mObjectType = ParcelHelper.readNullableString(in);
        // The map is read last because writeToParcel writes it last.
        mExerciseVideoJson = ParcelHelper.readStringMap(in);
    }

    /**
     * The Parcelable contract requires this static CREATOR; Android uses it to rebuild instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<WorkoutExercises> CREATOR = new Parcelable.Creator<WorkoutExercises>() {

        @Override
        public WorkoutExercises createFromParcel(Parcel in) {
            return new WorkoutExercises(in);
        }

        @Override
        public WorkoutExercises[] newArray(int size) {
            return new WorkoutExercises[size];
        }

    };

}
