/*
 * Wraps the data array of a program request response as a list of ActiveWorkoutData items, built
 * by Jackson through the creator or by Android from a Parcel. Each path keeps the list as an
 * unmodifiable view or null, and the getter hands that view out as it is.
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
public class WorkoutPlanProgramRequestModel extends AbstractAPIObject {
    @JsonProperty("data")
    @JsonDeserialize(as = ArrayList.class, contentAs = ActiveScheduleData.class)
    private List<ActiveWorkoutData> mData;

    public static final Parcelable.Creator<WorkoutPlanProgramRequestModel> CREATOR = new Parcelable.Creator<WorkoutPlanProgramRequestModel>() {
        @Override
        public WorkoutPlanProgramRequestModel createFromParcel(Parcel source) {
            return new WorkoutPlanProgramRequestModel(source);
        }

        @Override
        public WorkoutPlanProgramRequestModel[] newArray(int size) {
            return new WorkoutPlanProgramRequestModel[size];
        }
    };

    @JsonCreator
    public WorkoutPlanProgramRequestModel(@JsonDeserialize(as = ArrayList.class, contentAs = ActiveWorkoutData.class)
                                          @JsonProperty("data") List<ActiveWorkoutData> data) {
        // A null data value is kept as null; a present list is wrapped without copying, so
        // modification attempts on the result of getData throw UnsupportedOperationException.
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    protected WorkoutPlanProgramRequestModel(Parcel in) {
        // Reads the single list written by writeToParcel, using the ActiveWorkoutData class loader
        // to recreate its elements.
        List<ActiveWorkoutData> list = ParcelHelper.readParcelableList(in, ActiveWorkoutData.class.getClassLoader());
        mData = list != null ? Collections.unmodifiableList(list) : null;
    }

    @JsonProperty("data")
    public List<ActiveWorkoutData> getData() {
        return mData;
    }

    /**
     * flags are passed on so each element writes itself under the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest, mData, flags);
    }

}
