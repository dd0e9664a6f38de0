/*
 * Describes a workout program received from the API and passed between Android components. Jackson
 * builds it through the @JsonCreator constructor, ignoring unknown keys. The Parcel constructor
 * and writeToParcel carry the same nine fields in one fixed order. The program id falls back to
 * the server id both at construction and when read, so getProgramId returns "" only when both are
 * missing.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataProgram extends AbstractAPIObject {

    //region Properties

    @JsonProperty("name")
    public String programName;

    @JsonProperty("short")
    public String programShortName;

    @JsonProperty("description")
    public String programDescription;

    @JsonProperty("workout_count")
    public Integer totalWorkouts;

    @JsonProperty("id")
    public String serverId;

    // IDs from API
    @JsonProperty("program_id")
    private String programId;

    /**
     * Set to a fixed image file name by the JSON constructor; stays null after the no-argument
     * constructor.
     */
    public String programImage;

    public Integer totalReps;

    @JsonDeserialize(as=ArrayList.class,contentAs=String.class)
    public List<String> programFeatures;

    //endregion Properties

    //region JSON

    @JsonIgnore
    public String getProgramId(){
        //fall back to serverId when programId is missing
        if (programId != null)
            return programId;

        // Reached when programId is null, as after the Parcel or no-argument constructor or
        // setProgramId(null); for a serverId of "42" this returns "42".
        if (serverId != null)
            return serverId;

        return "";
    }

    /**
     * Stores the decimal text of the Long, so 42L becomes "42".
     */
    @JsonIgnore
    public void setProgramId(Long programId){
        // A null argument clears the stored id, and getProgramId then falls back to serverId
        // or "".
        this.programId = programId != null ? String.valueOf(programId) : null;
    }

    /**
     * Copies each JSON value as given. When program_id is absent, serverId is copied into
     * programId here, so a later change to serverId does not change getProgramId.
     */
    @JsonCreator
    public DataProgram(@JsonProperty("name") String name,
                       @JsonProperty("short") String shortName,
                       @JsonProperty("description") String description,
                       @JsonProperty("workout_count") Integer wCount,
                       @JsonProperty("id") String serverId,
                       @JsonProperty("program_id") String programId){

        this.programName = name;
        this.programShortName = shortName;
        this.programDescription = description;
        this.totalWorkouts = wCount;
        this.serverId = serverId;

        //if programId comes as null use the serverId
        if (programId != null)
            this.programId = programId;
        else if (serverId != null)
            this.programId = serverId;

        // Fixed defaults that no constructor argument affects.
        this.programImage = "Step Aerobics-a.jpg";
        this.totalReps = 10;

        //Features list
        programFeatures = new ArrayList<>();
        programFeatures.add("Exclusive Premium Programs each with its own unique goal to satisfy all your fitness needs");
        programFeatures.add("Unlock all Freeplay Playpen workouts & all future sessions");
        programFeatures.add("Dynamic motivational voice guideance for all workouts");
        programFeatures.add("Email workout summaries with health & training tips to keep you on target");
        programFeatures.add("HD videos and priority support");
    }

    //endregion JSON

    //region parcelable

    //region Public static methods

    public static final Parcelable.Creator<DataProgram> CREATOR = new Parcelable.Creator<DataProgram>() {
        @Override
        public DataProgram createFromParcel(Parcel source) {
            return new DataProgram(source);
        }

        @Override
        public DataProgram[] newArray(int size) {
            return new DataProgram[size];
        }
    };

    //endregion Public static methods

    protected DataProgram(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a field added or moved on
        // only one side shifts every later read.
        programName = ParcelHelper.readNullableString(in);
        programShortName = ParcelHelper.readNullableString(in);
        programDescription = ParcelHelper.readNullableString(in);
        totalWorkouts = ParcelHelper.readNullableInteger(in);
        serverId = ParcelHelper.readNullableString(in);
        programId = ParcelHelper.readNullableString(in);
        programImage = ParcelHelper.readNullableString(in);
        totalReps = ParcelHelper.readNullableInteger(in);
        programFeatures = ParcelHelper.readStringList(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, programName);
        ParcelHelper.writeNullable(dest, programShortName);
        ParcelHelper.writeNullable(dest, programDescription);
        ParcelHelper.writeNullable(dest, totalWorkouts);
        ParcelHelper.writeNullable(dest, serverId);
        ParcelHelper.writeNullable(dest, programId);
        ParcelHelper.writeNullable(dest, programImage);
        ParcelHelper.writeNullable(dest, totalReps);
        // The feature list goes last; these nine writes must stay in step with the Parcel
        // constructor's reads.
        ParcelHelper.writeStringList(dest, programFeatures);
    }

    /**
     * Leaves every field null, including programFeatures, programImage and totalReps, unlike the
     * JSON constructor; getProgramId then returns "".
     */
    public DataProgram() {
        // default constructor
    }

    //endregion parcelable

}
