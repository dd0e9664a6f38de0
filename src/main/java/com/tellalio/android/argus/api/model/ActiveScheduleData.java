/*
 * Carries one active training schedule read from JSON and passed between Android components as a
 * Parcelable. Jackson builds it through the annotated constructor, which stores every field and
 * replaces the workout-day list with a deduplicated copy, so that list is non-null for objects
 * built this way. The Parcel constructor and writeToParcel mirror each other field by field in one
 * fixed order. getDays turns the stored day-number strings into three-letter day names, and
 * @JsonIgnore keeps that derived list out of serialized JSON.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Active schedule data: schedule id, program id, name and description, experience, goal,
 * start date and workout days.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveScheduleData extends AbstractAPIObject
{

    /**
     * Schedule id as a nullable Long, so a missing "id" key leaves it null rather than zero.
     */
    @JsonProperty("id")
    private Long mId;

    @JsonProperty("program_id")
    private Long mProgramId;

    @JsonProperty("program_name")
    private String mProgramName;

    @JsonProperty("program_desc")
    private String mProgramDesc;

    @JsonProperty("experience")
    private String mExperience;

    @JsonProperty("goal")
    private String mGoal;

    @JsonProperty("start_date")
    private String mStartDate;

    /**
     * Deserialized as an ArrayList of String; each entry is expected to hold a day number that
     * getDays later parses.
     */
    @JsonProperty("workout_days")
    @JsonDeserialize(as = ArrayList.class,
            contentAs = String.class)
    private List<String> mWorkoutDays;

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("program_id")
    public Long getProgramId() {
        return mProgramId;
    }

    @JsonProperty("program_name")
    public String getProgramName() {
        return mProgramName;
    }


    @JsonProperty("program_desc")
    public String getProgramDesc() {
        return mProgramDesc;
    }

    @JsonProperty("experience")
    public String getExperience() {
        return mExperience;
    }


    @JsonProperty("goal")
    public String getGoal() {
        return mGoal;
    }



    @JsonProperty("start_date")
    public String getStartDate() {
        return mStartDate;
    }



    @JsonProperty("workout_days")
    public List<String> getWorkoutDays() {
        return mWorkoutDays;
    }

    /**
     * This creates new version of object directly from JSON data which may be provided.
     * Duplicate workout days are removed.
     *
     * @param id               the schedule id
     * @param programId        the program id
     * @param programName      the program name
     * @param programDesc      the program description
     * @param experience       the experience
     * @param goal             the goal
     * @param startDate        the start date
     * @param workoutsDays     the workout days
     */
    @JsonCreator
    public ActiveScheduleData(@JsonProperty("id") Long id,
                              @JsonProperty("program_id")Long programId,
                              @JsonProperty("program_name")String programName,
                              @JsonProperty("program_desc")String programDesc,
                              @JsonProperty("experience")String experience,
                              @JsonProperty("goal")String goal,
                              @JsonProperty("start_date")String startDate,
                              @JsonProperty("workout_days")List<String> workoutsDays)
    {
        this.mId = id;
        this.mProgramId = programId;
        this.mProgramName = programName;
        this.mProgramDesc = programDesc;
        this.mExperience = experience;
        this.mGoal= goal;
        this.mStartDate = startDate;
        this.mWorkoutDays = workoutsDays;
        // Replaces the list stored just above with the copy from removeDuplicates, so repeated
        // days from the JSON are dropped and a null input becomes an empty list.
        mWorkoutDays = removeDuplicates(workoutsDays);
        // Logs the schedule id at info level on every construction from JSON.
        Log.i("ActiveScheduleData: mid ", "" + mId) ;


    }

    /**
     * Returns a new list holding each distinct day once. Because it goes through a HashSet, the
     * result follows the set's iteration order, not the input order: ["1","3","1"] yields the two
     * entries "1" and "3" in unspecified order. A null argument yields an empty ArrayList rather
     * than null.
     */
    private List<String> removeDuplicates(List<String> workoutsDays) {
        if (workoutsDays == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(new HashSet<>(workoutsDays));
    }


    /**
     * Reads the fields back in exactly the order writeToParcel writes them: id, program id, name,
     * description, experience, goal, start date, then workout days. Changing the order on one side
     * without the other shifts every later value into the wrong field.
     */
    protected ActiveScheduleData(Parcel in)
    {
        mId = ParcelHelper.readNullableLong(in);
        mProgramId = ParcelHelper.readNullableLong(in);
        mProgramName = ParcelHelper.readNullableString(in);
        mProgramDesc = ParcelHelper.readNullableString(in);
        mExperience = ParcelHelper.readNullableString(in);
        mGoal = ParcelHelper.readNullableString(in);
        mStartDate = ParcelHelper.readNullableString(in);
        mWorkoutDays = (ArrayList<String>) ParcelHelper.readStringList(in);
    }

    /**
     * Writes each field through ParcelHelper's nullable writers so null values survive the round
     * trip; this order is the contract the Parcel constructor reads against.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mProgramId);
        ParcelHelper.writeNullable(dest, mProgramName);
        ParcelHelper.writeNullable(dest, mProgramDesc);
        ParcelHelper.writeNullable(dest, mExperience);
        ParcelHelper.writeNullable(dest, mGoal);
        ParcelHelper.writeNullable(dest, mStartDate);
        ParcelHelper.writeStringList(dest, mWorkoutDays);
    }

    /**
     * Required by Parcelable so Android can rebuild instances; createFromParcel only delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ActiveScheduleData> CREATOR = new Parcelable.Creator<ActiveScheduleData>() {
        @Override
        public ActiveScheduleData createFromParcel(Parcel in) {
            return new ActiveScheduleData(in);
        }

        @Override
        public ActiveScheduleData[] newArray(int size) {
            return new ActiveScheduleData[size];
        }
    };


    /**
     * Maps workout day numbers (0 = Sunday ... 6 = Saturday) to short day names.
     */
    @JsonIgnore
    public List<String> getDays()
    {
        // One name is added per stored entry, so the result has the same size and order as
        // mWorkoutDays; the initial capacity of 4 only presizes the list.
        ArrayList<String> list = new ArrayList<String>(4);
        for(int i = 0; i < mWorkoutDays.size(); i++) {
            // Each entry must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise, which ends the whole call.
            int day = Integer.parseInt(mWorkoutDays.get(i));
            // Stays empty for numbers outside 0 to 6, so for example "7" adds an empty string to
            // the result instead of being skipped.
            String dayName = "";
            switch(day)
            {
                case 0:
                    dayName = "SUN";
                    break;
                case 1:
                    dayName = "MON";
                    break;
                case 2:
                    dayName = "TUE";
                    break;
                case 3:
                    dayName = "WED";
                    break;
                case 4:
                    dayName = "THU";
                    break;
                case 5:
                    dayName = "FRI";
                    break;
                case 6:
                    dayName = "SAT";
                    break;
            }
            list.add(dayName);
        }
        return list;
    }


}
