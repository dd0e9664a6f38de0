/*
 * Holds the user's workout-plan settings as a Jackson-mapped bean: check state, schedule fields,
 * goal, experience, reminder time, upload flag, current workout and selected program. The download
 * activity gets an instance from WorkoutPlansPreferences and reads the program through getProg.
 * Every field is a reference type, so each can be null when a value was never set or was missing
 * from the JSON. The @JsonDeserialize annotations name the concrete classes Jackson builds for the
 * three nested objects.
 */
package com.tellalio.android.argus.workoutplan;

import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class TPUserSettings {

    private WorkoutPlanCheckStateModel mState;
    private String mScheduleDays;
    private String mGoal;
    private String mWorkoutExperience;
    private Long mScheduleStartDate;
    private String mId;
    private Long mScheduleId;
    private Boolean mUpload;
    private Long mReminderTime;
    @JsonDeserialize(as= ActiveScheduleData.class,contentAs= ActiveScheduleData.class)
    private ActiveScheduleData mScheduleData;
    @JsonDeserialize(as= DataProgramWorkout.class,contentAs= DataProgramWorkout.class)
    private DataProgramWorkout mCurrentWorkout;
    @JsonDeserialize(as= DataProgram.class,contentAs= DataProgram.class)
    private DataProgram prog;

    public WorkoutPlanCheckStateModel getState() {
        return mState;
    }

    public void setState(WorkoutPlanCheckStateModel mState) {
        this.mState = mState;
    }

    public String getScheduleDays() {
        return mScheduleDays;
    }

    public void setScheduleDays(String mScheduleDays) {
        this.mScheduleDays = mScheduleDays;
    }

    public String getGoal() {
        return mGoal;
    }

    public void setGoal(String mGoal) {
        this.mGoal = mGoal;
    }

    public String getWorkoutExperience() {
        return mWorkoutExperience;
    }

    public void setWorkoutExperience(String mWorkoutExperience) {
        this.mWorkoutExperience = mWorkoutExperience;
    }

    public Long getScheduleStartDate() {
        return mScheduleStartDate;
    }

    public void setScheduleStartDate(Long mScheduleStartDate) {
        this.mScheduleStartDate = mScheduleStartDate;
    }

    public ActiveScheduleData getScheduleData() {
        return mScheduleData;
    }

    public void setScheduleData(ActiveScheduleData mScheduleData) {
        this.mScheduleData = mScheduleData;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public Long getScheduleId() {
        return mScheduleId;
    }

    public void setScheduleId(Long mScheduleId) {
        this.mScheduleId = mScheduleId;
    }

    public DataProgramWorkout getCurrentWorkout() {
        return mCurrentWorkout;
    }

    public void setCurrentWorkout(DataProgramWorkout mCurrentWorkout) {
        this.mCurrentWorkout = mCurrentWorkout;
    }

    public Long getReminderTime() { return mReminderTime; }

    public void setReminderTime(Long mReminderTime) { this.mReminderTime = mReminderTime; }

    public Boolean getUpload() {
        return mUpload;
    }

    public void setUpload(Boolean mUpload) {
        this.mUpload = mUpload;
    }

    /**
     * Jackson needs a no-argument constructor to create the bean before filling it through the
     * setters.
     */
    public TPUserSettings() {
    }

    /**
     * Sets only the program; every other field stays null until it is set.
     */
    public TPUserSettings(DataProgram dataProgram) {
        this.prog = dataProgram;
    }


    public DataProgram getProg() {
        return prog;
    }

    public void setProg(DataProgram prog) {
        this.prog = prog;
    }

    /**
     * Kept out of JSON so the derived check is not written as a currentWorkoutAvailable property.
     */
    @JsonIgnore
    public boolean isCurrentWorkoutAvailable(){
        // True only when a current workout has been set or read from JSON.
        return mCurrentWorkout != null;
    }
}
