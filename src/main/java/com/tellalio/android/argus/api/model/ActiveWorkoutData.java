/*
 * Carries the currently active workout, with a String id plus program id, name and description,
 * built by Jackson through the annotated constructor and moved between Android components as a
 * Parcelable. All four fields are nullable, and unknown JSON keys are ignored through
 * @JsonIgnoreProperties. The Parcel constructor and writeToParcel must handle the fields in the
 * same order for a round trip to restore each value to its own field.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Active workout data: workout id, program id, program name and program description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveWorkoutData extends AbstractAPIObject
{

    @JsonProperty("id")
    private String mId;

    @JsonProperty("program_id")
    private Long mProgramId;

    @JsonProperty("program_name")
    private String mProgramName;

    @JsonProperty("program_desc")
    private String mProgramDesc;

    @JsonProperty("id")
    public String getId() {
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


    /**
     * This creates new version of object directly from JSON data which may be provided.
     *
     * @param id          the workout id
     * @param programId   the program id
     * @param programName the program name
     * @param programDesc the program description
     */
    @JsonCreator
    public ActiveWorkoutData(@JsonProperty("id") String id,
                             @JsonProperty("program_id")Long programId,
                             @JsonProperty("program_name")String programName,
                              @JsonProperty("program_desc")String programDesc)
    {
        this.mId = id;
        this.mProgramId = programId;
        this.mProgramName = programName;
        this.mProgramDesc = programDesc;


    }

    /**
     * Reads id, program id, name and description in that order, matching writeToParcel; the id
     * uses the String reader because mId is a String here.
     */
    protected ActiveWorkoutData(Parcel in)
    {
        mId = ParcelHelper.readNullableString(in);
        mProgramId = ParcelHelper.readNullableLong(in);
        mProgramName = ParcelHelper.readNullableString(in);
        mProgramDesc = ParcelHelper.readNullableString(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mProgramId);
        ParcelHelper.writeNullable(dest, mProgramName);
        ParcelHelper.writeNullable(dest, mProgramDesc);
    }

    /**
     * Parcelable creator that Android uses to rebuild instances; it only delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ActiveWorkoutData> CREATOR = new Parcelable.Creator<ActiveWorkoutData>() {
        @Override
        public ActiveWorkoutData createFromParcel(Parcel in)
        {
            return new ActiveWorkoutData(in);
        }

        @Override
        public ActiveWorkoutData[] newArray(int size)
        {
            return new ActiveWorkoutData[size];
        }
    };

}
