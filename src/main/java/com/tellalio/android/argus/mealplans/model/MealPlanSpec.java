/*
 * A serializable selection of recipes for each day of a meal plan. The spec map pairs a day number
 * with a MealId holding the breakfast, lunch and dinner recipe ids, and is named for JSON by its
 * annotation. create() returns an empty spec stamped with the current time; the no-arg constructor
 * leaves the timestamp at 0.
 */
package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MealPlanSpec implements Serializable {

    /**
     * Breakfast, lunch and dinner recipe ids for one day; two MealIds are equal when all three ids
     * match, with null equal only to null.
     */
    public static class MealId implements Serializable {

        public MealId(String breakfast, String lunch, String dinner) {
            this.breakfast = breakfast;
            this.lunch = lunch;
            this.dinner = dinner;
        }

        public MealId() {
        }

        public String breakfast;
        public String lunch;
        public String dinner;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MealId)) return false;

            MealId mealId = (MealId) o;

            // A null id equals only another null id; otherwise String.equals decides, so
            // MealId("a", null, "c") equals another MealId("a", null, "c").
            if (breakfast != null ? !breakfast.equals(mealId.breakfast) : mealId.breakfast != null)
                return false;
            if (lunch != null ? !lunch.equals(mealId.lunch) : mealId.lunch != null) return false;
            return dinner != null ? dinner.equals(mealId.dinner) : mealId.dinner == null;

        }

        @Override
        public int hashCode() {
            // A null id adds 0, so a MealId with all three ids null hashes to 0, in line with
            // equals, which treats nulls as equal.
            int result = breakfast != null ? breakfast.hashCode() : 0;
            result = 31 * result + (lunch != null ? lunch.hashCode() : 0);
            result = 31 * result + (dinner != null ? dinner.hashCode() : 0);
            return result;
        }
    }

    /**
     * This is the only place shown that sets createdTimestamp, to the current time in milliseconds
     * since the epoch.
     */
    public static MealPlanSpec create() {
        MealPlanSpec ed = new MealPlanSpec();
        ed.createdTimestamp = System.currentTimeMillis();
        return ed;
    }

    public long createdTimestamp;

    /**
     * Mapping from day number to breakfast, lunch and dinner recipe ids
     */
    @JsonProperty("selected_meal_plan_recipe_infos")
    public Map<Integer, MealId> spec = new HashMap<>();
}
