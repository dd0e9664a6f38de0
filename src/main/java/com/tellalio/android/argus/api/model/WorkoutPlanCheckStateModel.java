/*
 * Carries the check-in state of a workout plan: a list of check-in strings plus workout counters,
 * schedule, program and user identifiers, dates and timestamps. Jackson builds it from JSON
 * through the annotated constructor and can also go through the setters, each bound to the same
 * snake_case key as its field. Android rebuilds it from a Parcel through CREATOR and the protected
 * constructor. Every field is a boxed value or a reference, so any key absent from the JSON stays
 * null. All fields have public setters and the list is stored as passed, so callers holding the
 * same instance see each other's changes.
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
import java.util.List;

/**
 * Keys in the response that match no property are skipped instead of making deserialization fail,
 * so extra fields in the JSON do not break this model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanCheckStateModel extends AbstractAPIObject {
    /**
     * Deserialized as an ArrayList whose entries are read as strings; it is null rather than empty
     * when the key is missing.
     */
    @JsonProperty("checkins")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    private List<String> mCheckIns;
    /**
     * Boxed Integer, so a missing workout_number stays null instead of defaulting to 0; callers
     * unboxing it must check for null first.
     */
    @JsonProperty("workout_number")
    private Integer mWorkoutNumber;
    @JsonProperty("schedule_id")
    private String mScheduleId;
    @JsonProperty("status")
    private String mStatus;
    @JsonProperty("workout_count")
    private Integer mWorkoutCounts;
    /**
     * Boxed Long for the same reason; this class only stores and forwards the value and gives it
     * no unit of its own.
     */
    @JsonProperty("next_workout_timestamp")
    private Long mNextWorkoutTimestamp;
    /**
     * Held as a String, so Jackson applies no boolean conversion and the raw text reaches callers
     * unchanged.
     */
    @JsonProperty("workout_completed")
    private String mWorkoutCompleted;
    @JsonProperty("workout_date")
    private String mWorkoutDate;
    @JsonProperty("timestamp")
    private Long mTimestamp;
    /**
     * The record id is a String while next_workout_id and program_id below are Long, so comparing
     * them needs an explicit conversion.
     */
    @JsonProperty("id")
    private String mId;
    @JsonProperty("next_workout_id")
    private Long mNextWorkoutId;
    @JsonProperty("user_id")
    private String mUserId;
    @JsonProperty("program_id")
    private Long mProgramId;
    @JsonProperty("workout")
    private String mWorkout;

    /**
     * Android reads this static field by name to rebuild instances; createFromParcel hands the
     * Parcel to the protected constructor and newArray supplies correctly typed arrays.
     */
    public static final Parcelable.Creator<WorkoutPlanCheckStateModel> CREATOR = new Parcelable.Creator<WorkoutPlanCheckStateModel>() {
        @Override
        public WorkoutPlanCheckStateModel createFromParcel(Parcel source) {
            return new WorkoutPlanCheckStateModel(source);
        }

        @Override
        public WorkoutPlanCheckStateModel[] newArray(int size) {
            return new WorkoutPlanCheckStateModel[size];
        }
    };

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this model.
     */
    @JsonProperty("checkins")
    public List<String> getCheckIns() {
        return mCheckIns;
    }

    /**
     * Repeats the field's deserialization hint so that a list arriving through the setter is built
     * the same way, as an ArrayList of strings.
     */
    @JsonProperty("checkins")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    public void setCheckIns(List<String> checkIns) {
        mCheckIns = checkIns;
    }

    @JsonProperty("workout_number")
    public Integer getWorkoutNumber() {
        return mWorkoutNumber;
    }

    @JsonProperty("workout_number")
    public void setWorkoutNumber(Integer workoutNumber) {
        mWorkoutNumber = workoutNumber;
    }

    @JsonProperty("schedule_id")
    public String getScheduleId() {
        return mScheduleId;
    }

    @JsonProperty("schedule_id")
    public void setScheduleId(String scheduleId) {
        mScheduleId = scheduleId;
    }

    @JsonProperty("status")
    public String getStatus() {
        return mStatus;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        mStatus = status;
    }

    @JsonProperty("workout_count")
    public Integer getWorkoutCounts() {
        return mWorkoutCounts;
    }

    @JsonProperty("workout_count")
    public void setWorkoutCounts(Integer workoutCounts) {
        mWorkoutCounts = workoutCounts;
    }

    @JsonProperty("next_workout_timestamp")
    public Long getNextWorkoutTimestamp() {
        return mNextWorkoutTimestamp;
    }

    @JsonProperty("next_workout_timestamp")
    public void setNextWorkoutTimestamp(Long nextWorkoutTimestamp) {
        mNextWorkoutTimestamp = nextWorkoutTimestamp;
    }

    @JsonProperty("workout_completed")
    public String getWorkoutCompleted() {
        return mWorkoutCompleted;
    }

    @JsonProperty("workout_completed")
    public void setWorkoutCompleted(String workoutCompleted) {
        mWorkoutCompleted = workoutCompleted;
    }

    @JsonProperty("workout_date")
    public String getWorkoutDate() {
        return mWorkoutDate;
    }

    @JsonProperty("workout_date")
    public void setWorkoutDate(String workoutDate) {
        mWorkoutDate = workoutDate;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(Long timestamp) {
        mTimestamp = timestamp;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("id")
    public void setId(String id) {
        mId = id;
    }

    @JsonProperty("next_workout_id")
    public Long getNextWorkoutId() {
        return mNextWorkoutId;
    }

    @JsonProperty("next_workout_id")
    public void setNextWorkoutId(Long nextWorkoutId) {
        mNextWorkoutId = nextWorkoutId;
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        mUserId = userId;
    }

    @JsonProperty("program_id")
    public Long getProgramId() {
        return mProgramId;
    }

    @JsonProperty("program_id")
    public void setProgramId(Long programId) {
        mProgramId = programId;
    }

    @JsonProperty("workout")
    public String getWorkout() {
        return mWorkout;
    }

    @JsonProperty("workout")
    public void setWorkout(String workout) {
        mWorkout = workout;
    }

    /**
     * Jackson's creator: it passes each listed key to its parameter, with null for any key absent
     * from the JSON, and the fields simply take these values; the list reference is kept as given.
     */
    @JsonCreator
    public WorkoutPlanCheckStateModel(@JsonProperty("checkins")List<String> checkins,
                                      @JsonProperty("workout_number")Integer workoutNumber,
                                      @JsonProperty("schedule_id")String scheduleId,
                                      @JsonProperty("status")String status,
                                      @JsonProperty("workout_count")Integer workoutCounts,
                                      @JsonProperty("next_workout_timestamp")Long nextWOrkoutTimestamp,
                                      @JsonProperty("workout_completed")String workoutCompleted,
                                      @JsonProperty("workout_date")String workoutDate,
                                      @JsonProperty("timestamp")Long timestamp,
                                      @JsonProperty("id")String id,
                                      @JsonProperty("next_workout_id")Long nextWorkoutId,
                                      @JsonProperty("user_id")String userId,
                                      @JsonProperty("program_id")Long programId,
                                      @JsonProperty("workout")String workout) {
        mCheckIns = checkins;
        mWorkoutNumber = workoutNumber;
        mScheduleId = scheduleId;
        mStatus = status;
        mWorkoutCounts = workoutCounts;
        mNextWorkoutTimestamp = nextWOrkoutTimestamp;
        mWorkoutCompleted = workoutCompleted;
        mWorkoutDate = workoutDate;
        mTimestamp = timestamp;
        mId = id;
        mNextWorkoutId = nextWorkoutId;
        mUserId = userId;
        mProgramId = programId;
        mWorkout = workout;
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them, because a Parcel is consumed
     * sequentially; adding, removing or reordering a field on one side only shifts every later
     * read onto the wrong data.
     */
    protected WorkoutPlanCheckStateModel(Parcel in) {
        mCheckIns = ParcelHelper.readStringList(in);
        mWorkoutNumber = ParcelHelper.readNullableInteger(in);
        mScheduleId = ParcelHelper.readNullableString(in);
        mStatus = ParcelHelper.readNullableString(in);
        mWorkoutCounts = ParcelHelper.readNullableInteger(in);
        mNextWorkoutTimestamp = ParcelHelper.readNullableLong(in);
        mWorkoutCompleted = ParcelHelper.readNullableString(in);
        mWorkoutDate = ParcelHelper.readNullableString(in);
        mTimestamp = ParcelHelper.readNullableLong(in);
        mId = ParcelHelper.readNullableString(in);
        mNextWorkoutId = ParcelHelper.readNullableLong(in);
        mUserId = ParcelHelper.readNullableString(in);
        mProgramId = ParcelHelper.readNullableLong(in);
        mWorkout = ParcelHelper.readNullableString(in);

    }

    /**
     * Writes the list first and then each scalar through ParcelHelper, in the order the Parcel
     * constructor expects; a new field must be added to both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeStringList(dest, mCheckIns);
        ParcelHelper.writeNullable(dest, mWorkoutNumber);
        ParcelHelper.writeNullable(dest, mScheduleId);
        ParcelHelper.writeNullable(dest, mStatus);
        ParcelHelper.writeNullable(dest, mWorkoutCounts);
        ParcelHelper.writeNullable(dest, mNextWorkoutTimestamp);
        ParcelHelper.writeNullable(dest, mWorkoutCompleted);
        ParcelHelper.writeNullable(dest, mWorkoutDate);
        ParcelHelper.writeNullable(dest, mTimestamp);
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mNextWorkoutId);
        ParcelHelper.writeNullable(dest, mUserId);
        ParcelHelper.writeNullable(dest, mProgramId);
        ParcelHelper.writeNullable(dest, mWorkout);
    }
}
