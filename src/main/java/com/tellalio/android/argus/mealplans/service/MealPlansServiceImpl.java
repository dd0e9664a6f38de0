/*
 * Combines DataSource plans and recipes into filled meal plans for a user, and keeps each plan's
 * spec current. getMealPlans zips the plan list with a map of recipes by id, then sets up or
 * refreshes each plan's spec and fills its days. It writes the result back into the caches and
 * marks the profile's suggested plan. The profile methods persist through
 * TestProfileRepositoryImpl and act only when the returned Completable is subscribed.
 */
package com.tellalio.android.argus.mealplans.service;

import android.content.Context;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.broadcast.BroadcastManager;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.repository.DataSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class MealPlansServiceImpl implements MealPlansService {

    /**
     * The number of days every spec and filled plan covers.
     */
    public static final int DAYS_IN_PLAN = 7;

    private static MealPlansServiceImpl instance;

    /**
     * Keeps the application context so the shared instance does not hold on to the caller's
     * shorter-lived context.
     */
    public static MealPlansServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MealPlansServiceImpl(context.getApplicationContext());
        }
        return instance;
    }
    private final Context context;
    private final DataSource source;
    private final FoodPlanGenerator generator;
    private CleverTapEventsLogger cleverTapEventsHelper;

    private MealPlansServiceImpl(Context context) {
        this.context = context;
        source = new DataSource();
        generator = new FoodPlanGenerator();
        cleverTapEventsHelper = new CleverTapEventsLogger();
    }

    @Override
    public Single<MealPlanTest> getMealPlanTest() {
        // Every successful read is written back to the file cache, including one that came from
        // it.
        return source.getMealPlantest()
                .doOnSuccess(test -> source.updateCacheTest(test));
    }

    @Override
    public Observable<List<MealPlanData>> getMealPlans(UserProfile profile) {
        // zip pairs the single plans list with the single recipe map. Plans are filled before they
        // are cached, so later memory hits already contain days and fillMealPlanWithRecipes skips
        // them, unless setupSpec cleared them for an outdated spec.
        return Observable.zip(source.getMealPlans(), createRecipeMap(source), (plans, recipeMap) -> {
                    for (MealPlan plan : plans) {
                        MealPlanSpec spec = setupSpec(plan);
                        generator.fillMealPlanWithRecipes(plan, recipeMap, DAYS_IN_PLAN, spec);
                    }

                    source.updateCache(plans, recipeMap.values());

                    return plans;
                })
                .flatMap(plans -> Observable.fromIterable(plans))
                .map(plan -> setupRecommendedPlan(plan, profile))
                .map(plan -> (MealPlanData) plan)
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .toObservable();
    }

    private MealPlan setupRecommendedPlan(MealPlan plan, UserProfile profile) {
        plan.recommended = plan.id.equalsIgnoreCase(profile.getSuggestedMealPlan());
        return plan;
    }

    /**
     * Specs are keyed by plan name, not id. blockingFirst throws NoSuchElementException when the
     * spec cache completes empty, which triggers a fresh spec. An outdated spec is shifted forward
     * and stored again, and the plan's days are cleared so they are filled from it.
     */
    private MealPlanSpec setupSpec(MealPlan mealPlan) {
        MealPlanSpec spec;
        try {
            // blockingFirst waits on the calling thread, which here is the thread running the zip
            // combiner.
            spec = source.getMealPlanSpec(mealPlan.name).blockingFirst();

            if (!generator.isSpecUpToDate(spec)) {
                spec = generator.fixOutdatedSpec(spec, DAYS_IN_PLAN, mealPlan);
                source.cacheSpec(mealPlan.name, spec);
                mealPlan.getDayPlan().clear();
            }
        } catch (NoSuchElementException e) {
            // there is no spec in cache
            // let's create it!
            spec = generator.createNewSpec(mealPlan, DAYS_IN_PLAN);
            source.cacheSpec(mealPlan.name, spec);
        }

        return spec;
    }

    private Observable<Map<String, MealPlanRecipe>> createRecipeMap(DataSource source) {
        // reduce starts from one HashMap per call of this method. A later recipe with the same id
        // replaces an earlier one, and an empty list gives an empty map.
        return source.getRecipes()
                .flatMap(list -> Observable.fromIterable(list))
                .<Map<String, MealPlanRecipe>>reduce(new HashMap<>(), (map, recipe) -> {
                    map.put(recipe.id, recipe);
                    return map;
                })
                .toObservable();
    }

    @Override
    public Completable setSuggestedPlan(String planId, UserProfile profile) {
        // Runs only on subscription. It stores the id and rewrites a case-insensitive
        // "mediteranean" to "mediterranean", then persists the profile and broadcasts the change.
        // Last, it logs the test-complete event with the stored value.
        return Completable.fromCallable(() -> {
            profile.setSuggestedMealPlan(planId);
            if (profile.getSuggestedMealPlan().equalsIgnoreCase("mediteranean")) {
                profile.setSuggestedMealPlan("mediterranean");
            }
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
            BroadcastManager.sendMealPlanDataChangedEvent(context);
            cleverTapEventsHelper.logTestMealPlanCompletedEvents("Meal Plan - Test Complete", profile.getSuggestedMealPlan());
            return true;
        });
    }

    @Override
    public Completable setSelectedMealPlan(String planId, UserProfile profile) {
        return Completable.fromCallable(() -> {
            profile.setSelectedMealPlan(planId);
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
            cleverTapEventsHelper.logMealPlanSelectedEvents("Meal Plan - Plan Selected", profile.getSelectedMealPlan());
            return true;
        });
    }

    @Override
    public Single<Map<MealType, Set<MealPlanRecipe>>> recipes() {
        // zip pairs the single plans list with the single recipe map; singleOrError fails when no
        // plans list arrives.
        return Observable.zip(source.getMealPlans(), createRecipeMap(source), (plans, recipes) -> {
            return assignRecipesToMealTypes(plans, recipes);
        }).singleOrError();
    }

    private Map<MealType, Set<MealPlanRecipe>> assignRecipesToMealTypes(List<MealPlan> plans, Map<String, MealPlanRecipe> map) {
        Map<MealType, Set<MealPlanRecipe>> result = new HashMap<>();
        for (MealPlan plan : plans) {
            for (Map.Entry<String, List<String>> entry : plan.rawReceipesData.entrySet()) {
                String category = entry.getKey();
                List<String> recipes = entry.getValue();

                MealType type;

                // upper-casing "dinner" in a Turkish locale yields a dotted capital I
                if ("DINNER".equals(category.toUpperCase()) || "DİNNER".equals(category.toUpperCase())) {
                    type = MealType.DINNER;
                } else {
                    // Any other category must match a MealType constant after upper-casing, or
                    // valueOf throws IllegalArgumentException.
                    type = MealType.valueOf(category.toUpperCase());
                }
                for (String recipeId : recipes) {
                    if (result.get(type) == null) {
                        result.put(type, new HashSet<>());
                    }
                    // An id missing from the recipe map adds null to the set. A recipe listed by
                    // several plans under the same type is kept once, because the set drops
                    // duplicates.
                    MealPlanRecipe recipe = map.get(recipeId);
                    result.get(type).add(recipe);
                }
            }
        }

        return result;
    }

    @Override
    public Single<MealPlanData> getMealPlanById(String id, UserProfile profile) {
        // Builds the full plan list, with all its caching and spec updates, then picks the first
        // plan whose id matches ignoring case. firstOrError fails with NoSuchElementException when
        // none does.
        return getMealPlans(profile)
                .flatMap(list -> Observable.fromIterable(list))
                .filter(plan -> id.equalsIgnoreCase(plan.getId()))
                .firstOrError()
                .compose(SchedulersHelper.ioSingle());
    }

    @Override
    public Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile profile) {
        // With no favourites the recipe sources are not touched at all.
        if (profile.hasNoFavouriteRecipes()) {
            return Single.just(new HashSet<>());
        }
        return createRecipeMap(source)
                .map(recipeMap -> {
                    Set<MealPlanRecipe> userRecipes = new HashSet<>();
                    // Each favourite id is looked up in the recipe map; an id not found adds null
                    // to the set.
                    for (String recipeId : profile.getFavouriteRecipes()) {
                        userRecipes.add(recipeMap.get(recipeId));
                    }
                    return userRecipes;
                }).firstOrError();
    }

    @Override
    public Completable updateUserFavouriteRecipes(List<String> recipes, UserProfile profile) {
        // The list is stored and the profile persisted only when the Completable is subscribed.
        return Completable.fromAction(() -> {
            profile.setFavouriteRecipes(recipes);
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
        });
    }
}
