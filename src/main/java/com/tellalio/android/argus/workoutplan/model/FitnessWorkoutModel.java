/*
 * Holds one exercise entry of a workout plan as received from the API and passes it between
 * Android components. Jackson builds instances through the annotated constructor, matching
 * snake_case JSON keys to fields, while the Parcel constructor and writeToParcel carry the same
 * eleven fields in one fixed order. Every field is a reference type that may be null, and each has
 * a public getter and setter, so the object stays mutable after either kind of construction.
 */
package com.tellalio.android.argus.workoutplan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in the payload that match no property are dropped instead of making deserialisation fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FitnessWorkoutModel extends AbstractAPIObject{

    @JsonProperty("remoteid")
    private String mRemoteId;

    @JsonProperty("exercise_id")
    private Integer mExerciseId;

    @JsonProperty("exercise_name")
    private String mExerciseName;

    @JsonProperty("object_type")
    private String mObjectType;

    @JsonProperty("exercise_type")
    private String mExerciseType;

    /**
     * Forces the nested JSON object into a HashMap of String keys and String values; the same
     * annotation sits on the constructor parameter because Jackson fills this field through the
     * creator.
     */
    @JsonProperty("workout_exercise_json")
    @JsonDeserialize(as=HashMap.class, contentAs=String.class, keyAs=String.class)
    private Map<String, String> mWorkoutExerciseJson;

    @JsonProperty("workout_uuid")
    private String mWorkoutUuid;

    @JsonProperty("sort_order")
    private Integer mSortOrder;

    @JsonProperty("hname")
    private String mHname;

    @JsonProperty("server_id")
    private String mServerId;

    @JsonProperty("timestamp")
    private Long mTimestamp;


    

    /**
     * Jackson calls this with each named property; a key absent from the JSON arrives as null for
     * these reference types, so no field gets a default here.
     */
    @JsonCreator
    public FitnessWorkoutModel(
        @JsonProperty("remoteid") String remoteId,
        @JsonProperty("exercise_id") Integer exerciseId,
        @JsonProperty("exercise_name") String exerciseName,
        @JsonProperty("object_type") String objectType,
        @JsonProperty("exercise_type") String exerciseType,
        @JsonProperty("workout_exercise_json")      
            @JsonDeserialize(as=HashMap.class, contentAs=String.class, keyAs=String.class) 
            Map<String, String> workoutExerciseJson,
        @JsonProperty("workout_uuid") String workoutUuid,
        @JsonProperty("sort_order") Integer sortOrder,
        @JsonProperty("hname") String hname,
        @JsonProperty("server_id") String serverId,
        @JsonProperty("timestamp") Long timestamp) {
        mRemoteId=remoteId;
        mExerciseId=exerciseId;
        mExerciseName=exerciseName;
        mObjectType=objectType;
        mExerciseType=exerciseType;
        mWorkoutExerciseJson=workoutExerciseJson;
        mWorkoutUuid=workoutUuid;
        mSortOrder=sortOrder;
        mHname=hname;
        mServerId=serverId;
        mTimestamp = timestamp;

    }

    public String getRemoteId(){
        return this.mRemoteId;
    }

    public Integer getExerciseId(){
        return this.mExerciseId;
    }

    public String getExerciseName(){
        return this.mExerciseName;
    }

    public String getObjectType(){
        return this.mObjectType;
    }

    public String getExerciseType(){
        return this.mExerciseType;
    }

    /**
     * Returns the stored map itself, so changes a caller makes show up in this model and in what
     * writeToParcel writes later.
     */
    public Map<String, String> getWorkoutExerciseJson() {
        return this.mWorkoutExerciseJson;
    }

    public String getWorkoutUuid(){
        return this.mWorkoutUuid;
    }

    public Integer getSortOrder(){
        return this.mSortOrder;
    }

    public String getHname(){
        return this.mHname;
    }

    public String getServerId(){
        return this.mServerId;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

    public void setRemoteId(String remoteId){
        this.mRemoteId = remoteId;
    }

    public void setTimestamp(Long timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setExerciseId(Integer exerciseId){
        this.mExerciseId = exerciseId;
    }

    public void setExerciseName(String exerciseName){
        this.mExerciseName = exerciseName;
    }

    public void setObjectType(String objectType){
        this.mObjectType = objectType;
    }

    public void setExerciseType(String exerciseType){
        this.mExerciseType = exerciseType;
    }

    public void setWorkoutExerciseJson(Map<String, String> workoutExerciseJson) {
        this.mWorkoutExerciseJson = workoutExerciseJson;
    }

    public void setWorkoutUuid(String workoutUuid){
        this.mWorkoutUuid = workoutUuid;
    }

    public void setSortOrder(Integer sortOrder){
        this.mSortOrder = sortOrder;
    }

    public void setHname(String hname){
        this.mHname = hname;
    }

    public void setServerId(String serverId){
        this.mServerId = serverId;
    }



    /**
     * Android looks up this static field to rebuild instances from a Parcel; createFromParcel
     * delegates to the Parcel constructor and newArray only allocates.
     */
    public static final Parcelable.Creator<FitnessWorkoutModel> CREATOR = new Parcelable.Creator<FitnessWorkoutModel>() {
        @Override
        public FitnessWorkoutModel createFromParcel(Parcel source) {
            return new FitnessWorkoutModel(source);
        }

        @Override
        public FitnessWorkoutModel[] newArray(int size) {
            return new FitnessWorkoutModel[size];
        }
    };

    /**
     * Reads must follow exactly the order and types used by writeToParcel, because a Parcel is
     * read sequentially: the exercise id is read second because it was written second, and moving
     * one read shifts every field after it.
     */
    public FitnessWorkoutModel(Parcel parcel) {
        mRemoteId = ParcelHelper.readNullableString(parcel);
        mExerciseId = ParcelHelper.readNullableInteger(parcel);
        mExerciseName = ParcelHelper.readNullableString(parcel);
        mObjectType = ParcelHelper.readNullableString(parcel);
        mExerciseType = ParcelHelper.readNullableString(parcel);
        // The map sits sixth in the stream and uses the map helper that pairs with writeStringMap
        // rather than the nullable-value helpers.
        mWorkoutExerciseJson = ParcelHelper.readStringMap(parcel);
        mWorkoutUuid = ParcelHelper.readNullableString(parcel);
        mSortOrder = ParcelHelper.readNullableInteger(parcel);
        mHname = ParcelHelper.readNullableString(parcel);
        mServerId = ParcelHelper.readNullableString(parcel);
        mTimestamp = ParcelHelper.readNullableLong(parcel);
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; the flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelHelper.writeNullable(parcel, mRemoteId);
        ParcelHelper.writeNullable(parcel, mExerciseId);
        ParcelHelper.writeNullable(parcel, mExerciseName);
        ParcelHelper.writeNullable(parcel, mObjectType);
        ParcelHelper.writeNullable(parcel, mExerciseType);
        ParcelHelper.writeStringMap(parcel, mWorkoutExerciseJson);
        ParcelHelper.writeNullable(parcel, mWorkoutUuid);
        ParcelHelper.writeNullable(parcel, mSortOrder);
        ParcelHelper.writeNullable(parcel, mHname);
        ParcelHelper.writeNullable(parcel, mServerId);
        ParcelHelper.writeNullable(parcel, mTimestamp);

    }
}
