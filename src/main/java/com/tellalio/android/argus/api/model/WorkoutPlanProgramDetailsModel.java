/*
 * Wraps the data array of a program-details response as a list of DataProgramWorkout items.
 * Jackson builds it through the single-argument creator and Android through the Parcel
 * constructor; both store the list as an unmodifiable view, or null when nothing was provided, and
 * writeToParcel sends it back out with the same helper.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanProgramDetailsModel extends AbstractAPIObject {
    @JsonProperty("data")
    @JsonDeserialize(as = ArrayList.class, contentAs = DataProgramWorkout.class)
    private List<DataProgramWorkout> mData;

    public static final Parcelable.Creator<WorkoutPlanProgramDetailsModel> CREATOR = new Parcelable.Creator<WorkoutPlanProgramDetailsModel>() {
        @Override
        public WorkoutPlanProgramDetailsModel createFromParcel(Parcel source) {
            return new WorkoutPlanProgramDetailsModel(source);
        }

        @Override
        public WorkoutPlanProgramDetailsModel[] newArray(int size) {
            return new WorkoutPlanProgramDetailsModel[size];
        }
    };

    @JsonCreator
    public WorkoutPlanProgramDetailsModel(@JsonDeserialize(as = ArrayList.class, contentAs = DataProgramWorkout.class)
                                          @JsonProperty("data") List<DataProgramWorkout> data) {
        // Wraps rather than copies, so the getter's result rejects changes while a null data key
        // stays null.
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    protected WorkoutPlanProgramDetailsModel(Parcel in) {
        // The element class loader lets the Parcel rebuild each DataProgramWorkout entry.
        List<DataProgramWorkout> list = ParcelHelper.readParcelableList(in, DataProgramWorkout.class.getClassLoader());
        mData = list != null ? Collections.unmodifiableList(list) : null;
    }

    @JsonProperty("data")
    public List<DataProgramWorkout> getData() {
        return mData;
    }

    /**
     * The list is the only field, so writing and reading need no ordering beyond this single call;
     * flags are passed through to the elements.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest, mData, flags);
    }

}
