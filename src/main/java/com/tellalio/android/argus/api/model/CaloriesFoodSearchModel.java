/*
 * Holds food search results from a response that may put the list under "results" or under "data",
 * and keeps each list in its own field. When a list is present it is wrapped as unmodifiable, and
 * when it is absent it stays null, whether Jackson built the object or the Parcel constructor did.
 * The Parcel form is the "results" list followed by the "data" list, and the Parcel constructor
 * reads them back in that same order.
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
 * Search query response model
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaloriesFoodSearchModel extends AbstractAPIObject {

    /**
     * Backs getResult, and holds the "results" list despite the field name.
     */
    @JsonProperty("results")
    @JsonDeserialize(as = ArrayList.class, contentAs = FoodSearchData.class)
    private List<FoodSearchData> mData;

    // some responses carry the list under "data" instead of "results"
    @JsonProperty("data")
    @JsonDeserialize(as = ArrayList.class, contentAs = FoodSearchData.class)
    private List<FoodSearchData> mResult;

    /**
     * Jackson passes null for a key that is missing from the JSON, so either list may be null
     * after construction.
     */
    @JsonCreator
    public CaloriesFoodSearchModel(@JsonProperty("results") @JsonDeserialize(as = ArrayList.class, contentAs = FoodSearchData.class) List<FoodSearchData> results,
                                   @JsonProperty("data") @JsonDeserialize(as = ArrayList.class, contentAs = FoodSearchData.class) List<FoodSearchData> data) {
        // The unmodifiable wrappers stop callers from changing the lists that the getters return,
        // and a null list stays null.
        mData = results !=null ? Collections.unmodifiableList(results) : null;
        mResult = data !=null ? Collections.unmodifiableList(data) : null;
    }

    @JsonProperty("results")
    public List<FoodSearchData> getResult() {
        return mData;
    }

    @JsonProperty("data")
    public List<FoodSearchData> getData() {
        return mResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order matters: mData goes first, then mResult, which matches the reads in the Parcel
        // constructor.
        ParcelHelper.writeParcelableList(parcel,mData,i);
        ParcelHelper.writeParcelableList(parcel,mResult,i);
    }

    public static final Parcelable.Creator<CaloriesFoodSearchModel> CREATOR = new Parcelable.Creator<CaloriesFoodSearchModel>() {
        @Override
        public CaloriesFoodSearchModel createFromParcel(Parcel in) {
            return new CaloriesFoodSearchModel(in);
        }

        @Override
        public CaloriesFoodSearchModel[] newArray(int size) {
            return new CaloriesFoodSearchModel[size];
        }
    };

    protected CaloriesFoodSearchModel(Parcel parcel) {
        // Reads the list that was written first, which belongs in mData.
        final List<FoodSearchData> foodSearchDataList =
                ParcelHelper.readParcelableList(parcel, FoodSearchData.class.getClassLoader());
        mData = foodSearchDataList !=null ? Collections.unmodifiableList(foodSearchDataList) : null;
        final List<FoodSearchData> dataList =
                ParcelHelper.readParcelableList(parcel, FoodSearchData.class.getClassLoader());
        mResult = dataList !=null ? Collections.unmodifiableList(dataList) : null;
    }
}
