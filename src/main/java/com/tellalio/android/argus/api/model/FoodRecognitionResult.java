/*
 * Holds food recognition output read from JSON while ignoring unknown properties: a packaged-good
 * score, a URL and a list of result groups, each of which holds FoodSearchData items. It extends
 * the parcelable base, but its Parcel constructor only creates an empty results list and reads
 * nothing from the parcel.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The FoodRecognitionResult model object class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodRecognitionResult extends AbstractAPIObject {
    public static final Creator<FoodRecognitionResult> CREATOR = new Creator<FoodRecognitionResult>() {
        @Override
        public FoodRecognitionResult createFromParcel(Parcel in) {
            return new FoodRecognitionResult(in);
        }

        @Override
        public FoodRecognitionResult[] newArray(int size) {
            return new FoodRecognitionResult[size];
        }
    };

    /**
     * Bound to the JSON key "_packaged_good_score"; toString leaves it out.
     */
    @JsonProperty("_packaged_good_score")
    public int packedGoodScore;
    /**
     * Final, and created empty by both constructors, so it is never null.
     */
    public final List<RecognitionResultGroup> results;


    public String url;

    public FoodRecognitionResult() {
        results = new ArrayList<RecognitionResultGroup>();
    }

    public FoodRecognitionResult(Parcel in) {
        results = new ArrayList<RecognitionResultGroup>();
    }

    @Override
    public String toString() {
        return "FoodRecognitionResult{" +
                "results=" + results +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Also ignores unknown JSON properties; the no-argument constructor starts items as an empty
     * list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RecognitionResultGroup {

        public List<FoodSearchData> items;
        public String group;

        /**
         * Bound to the JSON key exactly as spelled in the annotation, not to the field name.
         */
        @JsonProperty("pakcagedgoods")
        public boolean packageGoods;

        public RecognitionResultGroup() {
            items = new ArrayList<FoodSearchData>();
        }


        /**
         * Leaves out packageGoods.
         */
        @Override
        public String toString() {
            return "RecognitionResultGroup{" +
                    "items=" + items +
                    ", group='" + group + '\'' +
                    '}';
        }
    }
}
