/*
 * Groups the nutrition rows as a list and the info entries as a map keyed by string. The
 * constructor takes the list from the "servingSizes" key and the map from "info", and
 * setNutritions can replace the list later. The Parcel form is the list followed by the map. The
 * Parcel constructor reads them back in that order and wraps each one as unmodifiable when it is
 * present.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Titles for nutrition and info categories from server
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaloriesNutritionModel extends AbstractAPIObject {

    @JsonProperty("nutrition")
    @JsonDeserialize(as = ArrayList.class, contentAs = CaloriesNutritionData.class)
    private List<CaloriesNutritionData> mNutritions;

    @JsonProperty("info")
    @JsonDeserialize(as = HashMap.class, contentAs = CaloriesInfoData.class , keyAs = String.class)
    private Map<String, CaloriesInfoData> mInfo;

    /**
     * Stores the given list as it is, without copying or wrapping it.
     */
    public void setNutritions(List<CaloriesNutritionData> data){
        mNutritions = data;
    }

    @JsonProperty("nutrition")
    public List<CaloriesNutritionData> getNutritions() {
        return mNutritions;
    }

    @JsonProperty("info")
    public Map<String, CaloriesInfoData> getInfo() {
        return mInfo;
    }

    /**
     * Keeps the list and the map exactly as given, without the unmodifiable wrappers that the
     * Parcel constructor adds.
     */
    @JsonCreator
    public CaloriesNutritionModel(@JsonProperty("servingSizes") List<CaloriesNutritionData> data,
                                  @JsonProperty("info") @JsonDeserialize(as = HashMap.class, contentAs = CaloriesInfoData.class,keyAs = String.class) HashMap<String, CaloriesInfoData> info){
        mNutritions = data;
        mInfo = info;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list is written before the map, and the Parcel constructor depends on this order.
        ParcelHelper.writeParcelableList(parcel,mNutritions,i);
        ParcelHelper.writeParcelableMap(parcel,mInfo,i);
    }
    public static final Parcelable.Creator<CaloriesNutritionModel> CREATOR = new Parcelable.Creator<CaloriesNutritionModel>() {
        @Override
        public CaloriesNutritionModel createFromParcel(Parcel in) {
            return new CaloriesNutritionModel(in);
        }

        @Override
        public CaloriesNutritionModel[] newArray(int size) {
            return new CaloriesNutritionModel[size];
        }
    };

    protected CaloriesNutritionModel(Parcel parcel) {
        final List<CaloriesNutritionData> nutritionDataList =
                ParcelHelper.readParcelableList(parcel, CaloriesNutritionData.class.getClassLoader());
        mNutritions = nutritionDataList !=null ? Collections.unmodifiableList(nutritionDataList) : null;

        // Keys are strings and values are CaloriesInfoData, and a null map from the helper leaves
        // mInfo null.
        final Map<String, CaloriesInfoData> infoDataMap =
                ParcelHelper.readParcelableMap(parcel, CaloriesInfoData.class.getClassLoader());
        mInfo = infoDataMap!=null ? Collections.unmodifiableMap(infoDataMap) : null;
    }
}
