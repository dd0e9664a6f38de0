/*
 * Wraps the list found under the JSON key "data" as ActiveScheduleData entries, and skips any
 * other keys. Both the JSON constructor and the Parcel constructor wrap a non-null list in an
 * unmodifiable view, so callers of getData cannot add or remove entries, while a missing list
 * stays null. writeToParcel writes the list as the only field and the Parcel constructor reads it
 * back.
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

/**
 * Model class for user active schedules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanActiveScheduleModel extends AbstractAPIObject {

    @JsonProperty("data")
    @JsonDeserialize(as = ArrayList.class, contentAs = ActiveScheduleData.class)
    private List<ActiveScheduleData> mData;

    /**
     * Creates a new <code>WorkoutPlanActiveScheduleModel</code> instance from
     * the given list.
     *
     * @param data The value of property "data"; kept as an unmodifiable list.
     */
    @JsonCreator
    public WorkoutPlanActiveScheduleModel(
            @JsonProperty("data")
            @JsonDeserialize(as = ArrayList.class, contentAs = ActiveScheduleData.class)
            List<ActiveScheduleData> data) {
        // The unmodifiable wrapper is a view, not a copy: changes the caller later makes to the
        // passed list still show through getData, and add or remove calls on the result throw
        // UnsupportedOperationException.
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    protected WorkoutPlanActiveScheduleModel(Parcel in) {

        // Passes the ActiveScheduleData class loader so the parceled entries can be rebuilt as
        // that type.
        final List<ActiveScheduleData> data =
                ParcelHelper.readParcelableList(in, ActiveScheduleData.class.getClassLoader());

        mData = data != null ? Collections.unmodifiableList(data) : null;

    }

    @JsonProperty("data")
    public List<ActiveScheduleData> getData() {
        return mData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only field written, so the Parcel constructor must read exactly one
        // list, and any new field must be added to both sides in the same order.
        ParcelHelper.writeParcelableList(dest, mData, flags);
    }

    public static final Parcelable.Creator<WorkoutPlanActiveScheduleModel> CREATOR =
            new Parcelable.Creator<WorkoutPlanActiveScheduleModel>() {

                @Override
                public WorkoutPlanActiveScheduleModel createFromParcel(Parcel in) {
                    return new WorkoutPlanActiveScheduleModel(in);
                }

                @Override
                public WorkoutPlanActiveScheduleModel[] newArray(int size) {
                    return new WorkoutPlanActiveScheduleModel[size];
                }

            };

}
