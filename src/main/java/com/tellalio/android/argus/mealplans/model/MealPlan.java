/*
 * Holds one meal plan as read from JSON by Jackson through its annotated fields, and moves it
 * through an Android Parcel. Its getters serve the MealPlanData interface and are JsonIgnore'd so
 * they add no extra JSON keys. The day plan list and the recommended flag are not read from JSON
 * but still travel in the Parcel. writeToParcel and the Parcel constructor must keep one field
 * order, and CREATOR calls that constructor.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPlan implements MealPlanData, Parcelable {

    @JsonProperty("name")
    public String name;

    @JsonProperty("id")
    public String id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("picture_url")
    public String pictureUrl;

    @JsonProperty("description")
    public String description;

    /**
     * Starts empty, so a plan whose JSON lacks this key has no recommendations rather than a null
     * list.
     */
    @JsonProperty("recommendations")
    public List<Recommendation> recommendations = new ArrayList<>();

    @JsonProperty("detail_picture_url")
    public String detailPictureUrl;

    @JsonProperty("macronutrient_percentage")
    public MacroPercentage macroPercentage;

    /** recipe ids by meal, as read from JSON */
    @JsonProperty("recipes_by_meal")
    public Map<String, List<String>> rawReceipesData = new HashMap<>();

    /** day plans, not read from JSON */
    @JsonIgnore
    private List<DayPlan> dayPlan = new ArrayList<>();

    /**
     * Not part of the JSON; it stays false unless assigned, and it is carried through the Parcel
     * as a byte.
     */
    @JsonIgnore
    public boolean recommended;

    @Override
    @JsonIgnore
    public String getId() {
        return id;
    }

    @Override
    @JsonIgnore
    public String getDetailPictureUrl() {
        return detailPictureUrl;
    }

    @Override
    @JsonIgnore
    public String getImageUrl() {
        return pictureUrl;
    }

    @Override
    @JsonIgnore
    public String getName() {
        return name;
    }

    @Override
    @JsonIgnore
    public String getTitle() {
        return title;
    }

    @Override
    @JsonIgnore
    public String getDescription() {
        return description;
    }

    @Override
    @JsonIgnore
    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    @Override
    @JsonIgnore
    public MacroPercentage getMacroPercentage() {
        return macroPercentage;
    }

    @Override
    public List<DayPlan> getDayPlan() {
        return dayPlan;
    }

    @Override
    public boolean isRecommended() {
        return recommended;
    }

    public MealPlan() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write below has a read at the same position in the Parcel constructor; adding a
        // field means adding it to both at the same point.
        dest.writeString(this.id);
        // writeList records each element's type so that readList can rebuild the Recommendation
        // objects with the class loader passed to it.
        dest.writeList(this.recommendations);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.name);
        dest.writeString(this.pictureUrl);
        dest.writeString(this.detailPictureUrl);
        dest.writeParcelable(this.macroPercentage, flags);
        // The map goes out as its entry count followed by key and list pairs, so the reader knows
        // how many pairs to take; an empty map writes only 0.
        dest.writeInt(this.rawReceipesData.size());
        for (Map.Entry<String, List<String>> entry : this.rawReceipesData.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
        // Each element is a Parcelable, such as DayPlanImpl, and writeList stores its class name
        // for the read side.
        dest.writeList(this.dayPlan);
        // The flag travels as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.recommended ? (byte) 1 : (byte) 0);
    }

    protected MealPlan(Parcel in) {
        this.id = in.readString();
        // A fresh list is needed here because readList adds to the list it is given rather than
        // creating one.
        this.recommendations = new ArrayList<Recommendation>();
        in.readList(this.recommendations, Recommendation.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.name = in.readString();
        this.pictureUrl = in.readString();
        this.detailPictureUrl = in.readString();
        this.macroPercentage = in.readParcelable(MacroPercentage.class.getClassLoader());
        // Reads the count written before the entries, then that many key and list pairs; the map
        // is created with that size as its initial capacity.
        int rawReceipesDataSize = in.readInt();
        this.rawReceipesData = new HashMap<String, List<String>>(rawReceipesDataSize);
        for (int i = 0; i < rawReceipesDataSize; i++) {
            String key = in.readString();
            ArrayList<String> value = in.createStringArrayList();
            this.rawReceipesData.put(key, value);
        }
        this.dayPlan = new ArrayList<DayPlan>();
        // The DayPlan class loader is used to find the Parcelable class named for each element.
        in.readList(this.dayPlan, DayPlan.class.getClassLoader());
        this.recommended = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MealPlan> CREATOR = new Parcelable.Creator<MealPlan>() {
        @Override
        public MealPlan createFromParcel(Parcel source) {
            return new MealPlan(source);
        }

        @Override
        public MealPlan[] newArray(int size) {
            return new MealPlan[size];
        }
    };
}
