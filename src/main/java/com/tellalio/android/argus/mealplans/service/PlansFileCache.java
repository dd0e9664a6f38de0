/*
 * Reads and writes four kinds of meal-plan data as JSON files in the app's cache directory, with
 * one file per kind and version string. Each getter builds a path from a format string, the cache
 * directory and the version, then passes it to a new JsonHelper, which returns an Observable. Each
 * update method writes to the path its matching getter reads. The meal-plan test file is written
 * only when no file exists at its path yet. The spec, recipe and plan writers skip that check.
 */
package com.tellalio.android.argus.mealplans.service;

import android.content.Context;

import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.type.TypeReference;

import io.reactivex.Observable;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class PlansFileCache {
    private final Context context;

    /**
     * The first %s takes the cache directory and the second takes the version. For example,
     * version "3" gives "<cacheDir>/MealPlanTest_v3.json".
     */
    public static final String CACHE_PATH_FORMAT = "%s/MealPlanTest_v%s.json";
    /**
     * Unlike the other formats, there is no "v" before the version, so version "3" gives
     * "<cacheDir>/spec_3.json".
     */
    public static final String SPEC_PATH = "%s/spec_%s.json";
    private static final String RECIPES_PATH = "%s/recipes_v%s.json";
    private static final String MEAL_PLANS_PATH = "%s/mealplans_v%s.json";

    public PlansFileCache(Context context) {
        this.context = context;
    }

    public Observable<MealPlanTest> getCachedMealPlanTest(String version) {
        Log.d("FILE CACHE", "Loading item from cache");
        String path = getVersionedCachePath(CACHE_PATH_FORMAT, version);
        JsonHelper jsonHelper = new JsonHelper();
        // The anonymous TypeReference subclass keeps the generic target type at runtime so Jackson
        // knows what to build.
        return jsonHelper.readJsonFromFile(path, new TypeReference<MealPlanTest>() {
        });
    }

    /**
     * An existing file for this version is left as it is. New test data only reaches disk under a
     * version string that has not been cached before.
     */
    public void updateCache(MealPlanTest mealPlanData, String version) {
        JsonHelper jsonHelper = new JsonHelper();
        final String filePath = getVersionedCachePath(CACHE_PATH_FORMAT, version);

        File pathFile = new File(filePath);
        if (!pathFile.exists()) {
            Log.d("FILE CACHE", "Writing to cache");
            jsonHelper.writeJsonToFile(filePath, mealPlanData);
        } else {
            Log.d("FILE CACHE", "Meh, already exists");
        }
    }

    public Observable<MealPlanSpec> getCachedMealPlanSpec(String version) {
        String path = getVersionedCachePath(SPEC_PATH, version);

        JsonHelper jsonHelper = new JsonHelper();
        return jsonHelper.readJsonFromFile(path, new TypeReference<MealPlanSpec>() {
        });
    }

    public void updateSpecCache(String version, MealPlanSpec spec) {
        JsonHelper jsonHelper = new JsonHelper();
        final String filePath = getVersionedCachePath(SPEC_PATH, version);

        jsonHelper.writeJsonToFile(filePath, spec);
    }

    public Observable<List<MealPlanRecipe>> getRecipesFromFileCache(String version) {
        String path = getVersionedCachePath(RECIPES_PATH, version);

        JsonHelper jsonHelper = new JsonHelper();
        // The full List<MealPlanRecipe> type is passed so Jackson builds MealPlanRecipe elements
        // rather than generic maps.
        return jsonHelper.readJsonFromFile(path, new TypeReference<List<MealPlanRecipe>>() {
        });
    }

    /**
     * Any Collection can be written, and it is stored as a JSON array that getRecipesFromFileCache
     * reads back as a List.
     */
    public void updateRecipesCache(Collection<MealPlanRecipe> recipes, String version) {
        JsonHelper jsonHelper = new JsonHelper();
        final String filePath = getVersionedCachePath(RECIPES_PATH, version);

        jsonHelper.writeJsonToFile(filePath, recipes);
    }


    public Observable<List<MealPlan>> getPlansFromFileCache(String version) {
        String path = getVersionedCachePath(MEAL_PLANS_PATH, version);

        JsonHelper jsonHelper = new JsonHelper();
        return jsonHelper.readJsonFromFile(path, new TypeReference<List<MealPlan>>() {
        });
    }

    public void updatePlansCache(List<MealPlan> plans, String version) {
        JsonHelper jsonHelper = new JsonHelper();
        final String filePath = getVersionedCachePath(MEAL_PLANS_PATH, version);

        jsonHelper.writeJsonToFile(filePath, plans);
    }

    /**
     * getCacheDir() returns a File, which %s formats through its toString path. A null version
     * formats as the text "null".
     */
    private String getVersionedCachePath(String pathFormat, String version) {
        return String.format(pathFormat, context.getCacheDir(), version);
    }
}
