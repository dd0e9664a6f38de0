/*
 * Holds the two identifiers, id and schedule_id, that Jackson reads from a server response, and
 * carries them across components as a Parcel; isValid tells callers whether either was present.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanPostServerModel extends AbstractAPIObject {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("schedule_id")
    private String mScheduleId;

    public static final Parcelable.Creator<WorkoutPlanPostServerModel> CREATOR = new Parcelable.Creator<WorkoutPlanPostServerModel>() {
        @Override
        public WorkoutPlanPostServerModel createFromParcel(Parcel source) {
            return new WorkoutPlanPostServerModel(source);
        }

        @Override
        public WorkoutPlanPostServerModel[] newArray(int size) {
            return new WorkoutPlanPostServerModel[size];
        }
    };

    /**
     * True when at least one identifier is set: id null with schedule_id present gives true, both
     * null gives false. JsonIgnore keeps Jackson from emitting it as a valid property.
     */
    @JsonIgnore
    public boolean isValid(){
        return mScheduleId != null || mId != null;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("schedule_id")
    public String getScheduleId() {
        return mScheduleId;
    }

    /**
     * Missing keys arrive as null, which isValid then reports.
     */
    @JsonCreator
    public WorkoutPlanPostServerModel(@JsonProperty("id") String id,
                                      @JsonProperty("schedule_id") String scheduleId) {
        mId = id;
        mScheduleId = scheduleId;
    }

    /**
     * Reads id then schedule id, mirroring writeToParcel; swapping either side would exchange the
     * two values.
     */
    protected WorkoutPlanPostServerModel(Parcel in) {
        this.mId = ParcelHelper.readNullableString(in);
        this.mScheduleId = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mScheduleId);
    }

}
