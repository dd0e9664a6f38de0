/*
 * Holds one recipe of a meal plan, filled by Jackson from JSON and moved through an Android
 * Parcel. JSON keys it does not know are ignored, and the favourite flag is kept out of JSON but
 * still parceled. writeToParcel and the Parcel constructor share one field order, with maps sent
 * as a count followed by pairs and lists of ServingSizeData and FoodSearchData sent through their
 * CREATORs.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so new server fields do not
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealPlanRecipe implements Parcelable {

    public String id;
    public int order;
    public String name;
    @JsonProperty("picture_url")
    public String pictureUrl;
    public List<String> instructions = new ArrayList<>();
    public String tags;
    public int totalServings;
    public String type;
    /**
     * Maps a nutrient key to its amount; it starts empty so that a recipe without this key still
     * has a usable map.
     */
    public Map<String, Double> nutrition = new HashMap<>();
    @JsonIgnore
    public boolean isFavourite = false;
    public List<ServingSizeData> servingSizes = new ArrayList<>();
    @JsonProperty("foods")
    public List<FoodSearchData> foods = new ArrayList<>();

    /**
     * Replaces the whole map instead of merging into it; Jackson can set the nutrition key through
     * this setter.
     */
    public void setNutrition(Map<String, Double> nutrition) {
        this.nutrition = nutrition;
    }

    public MealPlanRecipe() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.order);
        dest.writeString(this.name);
        dest.writeString(this.pictureUrl);
        dest.writeStringList(this.instructions);
        dest.writeString(this.tags);
        dest.writeInt(this.totalServings);
        dest.writeString(this.type);
        // The count is written first so the reader knows how many key and value pairs follow; each
        // Double is boxed and written with writeValue, so a null amount is carried as null.
        dest.writeInt(this.nutrition.size());
        for (Map.Entry<String, Double> entry : this.nutrition.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
        dest.writeByte(this.isFavourite ? (byte) 1 : (byte) 0);
        // writeTypedList writes each element without its class name, so the read side must use the
        // matching CREATOR, as the constructor does for ServingSizeData and then FoodSearchData,
        // in this order.
        dest.writeTypedList(this.servingSizes);
        dest.writeTypedList(this.foods);
    }

    protected MealPlanRecipe(Parcel in) {
        this.id = in.readString();
        this.order = in.readInt();
        this.name = in.readString();
        this.pictureUrl = in.readString();
        // createStringArrayList builds a new list from the parcel rather than filling the one set
        // by the field initializer.
        this.instructions = in.createStringArrayList();
        this.tags = in.readString();
        this.totalServings = in.readInt();
        this.type = in.readString();
        int nutritionSize = in.readInt();
        this.nutrition = new HashMap<String, Double>(nutritionSize);
        for (int i = 0; i < nutritionSize; i++) {
            String key = in.readString();
            // readValue returns an Object, so the result is cast back to Double; the loader passed
            // in lets the parcel resolve the boxed type.
            Double value = (Double) in.readValue(Double.class.getClassLoader());
            this.nutrition.put(key, value);
        }
        this.isFavourite = in.readByte() != 0;
        this.servingSizes = in.createTypedArrayList(ServingSizeData.CREATOR);
        this.foods = in.createTypedArrayList(FoodSearchData.CREATOR);
    }

    public static final Parcelable.Creator<MealPlanRecipe> CREATOR = new Parcelable.Creator<MealPlanRecipe>() {
        @Override
        public MealPlanRecipe createFromParcel(Parcel source) {
            return new MealPlanRecipe(source);
        }

        @Override
        public MealPlanRecipe[] newArray(int size) {
            return new MealPlanRecipe[size];
        }
    };
}
