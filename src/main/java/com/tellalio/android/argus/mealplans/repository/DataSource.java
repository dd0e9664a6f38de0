/*
 * Serves meal plans, recipes, test data and per-plan specs as RxJava streams. Plans and recipes
 * are tried from an in-memory list first, then the versioned file cache, then the network. Test
 * data and specs skip the memory layer. Each version and URL comes from the AZB descriptions, with
 * version 1 and the built-in URLs used when a description is null. updateCache is the only writer
 * of the memory lists and also writes the file cache, so those lists stay null until a caller
 * hands a fetched result back through it.
 */
package com.tellalio.android.argus.mealplans.repository;

import com.tellalio.android.argus.api.MealPlanApiFactory;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.service.PlansFileCache;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataSource {

    private static final String MEAL_PLANS_URL =
            "https://static.cdn.example/assets/meal-plans/mealplan_json/MealPlans_v4.json";
    private static final String MEAL_RECIPES_URL =
            "https://static.cdn.example/assets/meal-plans/mealplan_json/MealPlanRecipes_v16.json";
    private static final String MEAL_TEST_URL =
            "https://static.cdn.example/assets/meal-plans/mealplan_json/MealPlanTest_v3.json";

    /**
     * Null until updateCache runs; the memory sources test for null to decide whether to emit
     * anything.
     */
    private List<MealPlan> plansMemoryCache;
    private List<MealPlanRecipe> recipesMemoryCache;
    private PlansFileCache fileCache = new PlansFileCache(AppContextProvider.getContext());

    public Observable<List<MealPlanRecipe>> getRecipes() {
        AZBRecipeDatabaseDescription config = AZB.getMealPlanRecipeDatabaseDescription();
        // The version becomes the string key of the file-cache entry, "1" when there is no
        // description.
        int version = config != null ? config.version : 1;

        // concat subscribes to each source only after the previous one completes, and firstElement
        // stops at the first emitted list. So the file cache is read only when memory is empty,
        // and the web is queried only when both caches complete without emitting. If all three
        // complete empty, the result completes with no item.
        return Observable.concat(
                getRecipesFromMemoryCache(),
                fileCache.getRecipesFromFileCache(String.valueOf(version)),
                getRecipesFromWeb())
                .firstElement()
                .toObservable();
    }

    /**
     * Order of data source
     * 1. memory cache
     * 2. internal storage
     * 3. web
     */
    public Observable<List<MealPlan>> getMealPlans() {
        AZBRecipeDatabaseDescription config = AZB.getMealPlanDatabaseDescription();
        int version = config != null ? config.version : 1;

        return Observable.concat(
                getPlansFromMemoryCache(),
                fileCache.getPlansFromFileCache(String.valueOf(version)),
                getPlansFromWeb())
                .firstElement()
                .toObservable();
    }

    /**
     * Plans are stored by reference, so later changes to these plan objects show up in memory
     * hits. Recipes arrive as a Collection (the service passes a map's values) and are copied into
     * a list. Each file entry is written under the version of its own description, matching the
     * keys the two getters read.
     */
    public void updateCache(List<MealPlan> plans, Collection<MealPlanRecipe> recipes) {
        this.plansMemoryCache = plans;
        this.recipesMemoryCache = new ArrayList<>(recipes);

        AZBRecipeDatabaseDescription config = AZB.getMealPlanDatabaseDescription();
        int version = config != null ? config.version : 1;
        fileCache.updatePlansCache(plans, String.valueOf(version));

        config = AZB.getMealPlanRecipeDatabaseDescription();
        version = config != null ? config.version : 1;
        fileCache.updateRecipesCache(recipes, String.valueOf(version));
    }

    private Observable<List<MealPlan>> getPlansFromWeb() {
        AZBRecipeDatabaseDescription config = AZB.getMealPlanDatabaseDescription();
        String url = config != null ? config.url : MEAL_PLANS_URL;
        return MealPlanApiFactory.getMealPlanAPi().getMealPlans(url);
    }


    private Observable<List<MealPlan>> getPlansFromMemoryCache() {
        // The field is read when a subscriber arrives, not when the Observable is built, so a
        // cache filled after getMealPlans was called is still seen.
        return Observable.create(emitter -> {
            List<MealPlan> plans = plansMemoryCache;
            if (plans != null) {
                emitter.onNext(plans);
            }
            emitter.onComplete();
        });
    }

    private Observable<List<MealPlanRecipe>> getRecipesFromMemoryCache() {
        return Observable.create(emitter -> {
            List<MealPlanRecipe> recipes = recipesMemoryCache;
            if (recipes != null) {
                emitter.onNext(recipes);
            }
            emitter.onComplete();
        });
    }

    private Observable<List<MealPlanRecipe>> getRecipesFromWeb() {
        AZBRecipeDatabaseDescription config = AZB.getMealPlanRecipeDatabaseDescription();
        String url = config != null ? config.url : MEAL_RECIPES_URL;
        return MealPlanApiFactory.getMealPlanAPi().getMealPlanRecipes(url);
    }

    public Single<MealPlanTest> getMealPlantest() {
        AZBRecipeDatabaseDescription description = AZB.getMealPlanTestDatabaseDescription();
        String url = description != null ? description.url : MEAL_TEST_URL;
        int version = description != null ? description.version : 1;

        Single<MealPlanTest> mealPlanTestFromWeb = MealPlanApiFactory.getMealPlanAPi().getTestData(url);
        // The web Single is built up front, but concat subscribes to it only if the cached test
        // completes empty. firstOrError signals NoSuchElementException if neither source yields a
        // value.
        return Observable.concat(fileCache.getCachedMealPlanTest(String.valueOf(version)),
                mealPlanTestFromWeb.toObservable())
                .firstOrError();
    }

    public void updateCacheTest(MealPlanTest test) {
        AZBRecipeDatabaseDescription config = AZB.getMealPlanTestDatabaseDescription();
        int version = config != null ? config.version : 1;
        fileCache.updateCache(test, String.valueOf(version));
    }

    public Observable<MealPlanSpec> getMealPlanSpec(String planId) {
        // Reads only the file cache; the service treats an empty completion as having no spec yet.
        return fileCache.getCachedMealPlanSpec(planId);
    }

    public void cacheSpec(String planId, MealPlanSpec spec) {
        fileCache.updateSpecCache(planId, spec);
    }
}
