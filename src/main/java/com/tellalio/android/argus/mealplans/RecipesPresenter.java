/*
 * Loads recipes and meal tags for the current user, marks favourite recipes, and filters what the
 * view shows by a search query and the selected tags. onCreate subscribes to the user, and each
 * emission stores currentUser and starts the tag and recipe loads on the scheduler's background
 * thread. allRecipes keeps the unfiltered map, and every query or tag change builds a filtered
 * copy from it. Adding or removing a favourite updates currentUser's id list, the FAVOURITES set
 * inside allRecipes and the display, then sends the list to the profile store through
 * userUpdateDisposables.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;

import com.tellalio.android.BaseScheduler;
import com.tellalio.android.NormalScheduler;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.mealplans.service.MealTagService;
import com.tellalio.android.argus.mealplans.service.MealTagServiceImpl;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipesPresenter implements RecipesContract.Presenter {

    private static final String TAG = "RecipesPresenter";

    private RecipesContract.View view;
    private final Context context;
    private final MealPlansService plansService;
    private final MealTagService tagsService;
    private final BaseScheduler scheduler;

    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Holds at most the latest favourites save, because updateUserProfile clears it before adding
     * a new one.
     */
    private final CompositeDisposable userUpdateDisposables = new CompositeDisposable();

    /**
     * Tags the user has switched on; a recipe must pass every one of them to be shown.
     */
    private final Set<MealTag> selectedTags = new HashSet<>();

    /**
     * Unfiltered recipes by meal type, including the FAVOURITES entry; the whole map is replaced
     * when recipes load, and filterRecipes reads from it.
     */
    private Map<MealType, Set<MealPlanRecipe>> allRecipes = new HashMap<>();
    /**
     * Stored lower-cased; the empty default matches every name, since contains("") is true.
     */
    private String currentQuery = "";
    private UserProfile currentUser;

    public RecipesPresenter(RecipesContract.View view,
                            Context context,
                            MealPlansService plansService,
                            MealTagService tagsService,
                            BaseScheduler scheduler) {
        this.view = view;
        this.context = context;
        this.plansService = plansService;
        this.tagsService = tagsService;
        this.scheduler = scheduler;
    }

    /**
     * Convenience constructor that wires in the default services and a NormalScheduler.
     */
    public RecipesPresenter(RecipesContract.View view, Context context) {
        this(view,
                context,
                MealPlansServiceImpl.getInstance(context),
                MealTagServiceImpl.newInstance(),
                new NormalScheduler());

    }

    @Override
    public void onCreate() {
        disposable.add(
                TestProfileRepositoryImpl.INSTANCE.getUser()
                        .subscribe((userProfile) -> {
                            currentUser = userProfile;
                            processTags();
                            processRecipes(userProfile);
                        }, t -> ErrorHandlingKt.getLogOnError().invoke(t))
        );
    }

    private void processRecipes(UserProfile user) {
        disposable.add(
                plansService.recipes()
                        .subscribeOn(scheduler.backgroundThread())
                        .observeOn(scheduler.mainThread())
                        .zipWith(plansService.userFavouriteRecipes(user),
                                (recipesAndCategories, favouriteRecipes) ->
                                        processFavourites(recipesAndCategories, favouriteRecipes)
                        )
                        .subscribe((recipes, throwable) -> {
                            if (throwable != null) {
                                Log.e(throwable);
                            } else {
                                // Stored before showing, so later filtering starts from the full
                                // map with favourites already marked.
                                this.allRecipes = recipes;
                                view.showRecipes(recipes);
                            }
                        })
        );
    }

    /**
     * Mutates and returns the same map: it flags matching recipes, then puts the favourites set
     * under FAVOURITES, replacing any set already there.
     */
    private Map<MealType, Set<MealPlanRecipe>> processFavourites(
            Map<MealType, Set<MealPlanRecipe>> map,
            Set<MealPlanRecipe> favourites) {
        markRecipesAsFavourites(map, favourites);
        map.put(MealType.FAVOURITES, favourites);
        return map;
    }

    private void markRecipesAsFavourites(Map<MealType, Set<MealPlanRecipe>> map,
                                         Set<MealPlanRecipe> favourites) {
        // Matching is by id rather than by object identity, so a recipe held as separate objects
        // under several meal types is flagged in each. Example: favourite ids {"r1"} flag every
        // recipe with id "r1" in every meal-type set.
        final Set<String> favouriteIds = new HashSet<>();
        for (MealPlanRecipe favourite : favourites) {
            favourite.isFavourite = true;
            favouriteIds.add(favourite.id);
        }
        for (Set<MealPlanRecipe> recipes : map.values()) {
            for (MealPlanRecipe recipe : recipes) {
                // Null entries in the map's sets are skipped.
                if (recipe != null && favouriteIds.contains(recipe.id)) {
                    recipe.isFavourite = true;
                }
            }
        }
    }

    private void processTags() {
        disposable.add(tagsService.tags()
                .subscribeOn(scheduler.backgroundThread())
                .observeOn(scheduler.mainThread())
                .subscribe((tags, throwable) -> {
                    if (throwable != null) {
                        Log.d(TAG, "Error receiving tags:", throwable);
                    } else {
                        view.showTags(tags);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Callbacks arriving after destroy then reach the NULL view rather than the destroyed
        // screen. Pending favourites updates are left to finish so the user's changes are saved.
        view = RecipesContract.View.NULL;
        // clear() disposes the running loads but, unlike dispose(), leaves the composite usable
        // for later adds.
        disposable.clear();
    }

    @Override
    public void onTagToggled(MealTag tag, boolean newState) {
        // Switching on a tag that is already selected, or off one that is not, leaves the set
        // unchanged; the list is refiltered either way.
        if (newState) {
            selectedTags.add(tag);
        } else {
            selectedTags.remove(tag);
        }
        filterRecipes();
    }

    @Override
    public void onQueryTextChanged(String newText) {
        currentQuery = newText.toLowerCase();
        filterRecipes();
    }

    private void filterRecipes() {
        // This is a shallow copy: allRecipes keeps its original sets, and each value in the copy
        // is swapped for a new filtered set. Replacing the value of an existing key is not a
        // structural change, so the put inside the entry loop does not break the iteration.
        final Map<MealType, Set<MealPlanRecipe>> filteredList = new HashMap<>(allRecipes);
        for (Map.Entry<MealType, Set<MealPlanRecipe>> entry : filteredList.entrySet()) {
            final Set<MealPlanRecipe> filteredRecipes = new HashSet<>();
            final Set<MealPlanRecipe> recipes = entry.getValue();
            for (MealPlanRecipe recipe : recipes) {
                // Case-insensitive substring match, because currentQuery is already lower-cased:
                // the query "pas" matches "Pasta Salad".
                final boolean matchCurrentQuery = recipe.name.toLowerCase().contains(currentQuery);
                final boolean matchCurrentTags = testRecipeAgainstCurrentTags(recipe);
                if (matchCurrentQuery && matchCurrentTags) {
                    filteredRecipes.add(recipe);
                }
            }
            filteredList.put(entry.getKey(), filteredRecipes);
        }
        view.showRecipes(filteredList);
    }

    private boolean testRecipeAgainstCurrentTags(MealPlanRecipe recipe) {
        // A recipe's tags are one comma-separated string, lower-cased and then split, so
        // "Vegan,Keto" gives {"vegan","keto"}.
        final String[] recipeTagsArray = recipe.tags.toLowerCase().split(",");
        final Set<String> recipeTags = new HashSet<>(Arrays.asList(recipeTagsArray));
        // A normal tag requires its filter value among the recipe's tags, and an inverted tag
        // forbids it. With no tags selected, every recipe passes. Example: with vegan (normal) and
        // nuts (inverted) selected, "vegan,nuts" fails on nuts and "vegan" passes.
        for (MealTag filterTag : selectedTags) {
            if (!filterTag.isInverted()) {
                if (!recipeTags.contains(filterTag.filterValue())) {
                    return false;
                }
            } else {
                if (recipeTags.contains(filterTag.filterValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addRecipeToFavourites(MealPlanRecipe recipe) {
        recipe.isFavourite = true;

        // A fresh list is built from currentUser's ids instead of appending to the list it holds,
        // and is then set back on currentUser.
        List<String> idsOfFavouriteRecipes = currentUser.hasNoFavouriteRecipes() ? new ArrayList<>() : new ArrayList<>(currentUser.getFavouriteRecipes());
        idsOfFavouriteRecipes.add(recipe.id);
        currentUser.setFavouriteRecipes(idsOfFavouriteRecipes);

        // This is the same set that processFavourites stored under FAVOURITES, so the refilter
        // shows the new favourite at once, before the save completes.
        allRecipes.get(MealType.FAVOURITES).add(recipe);
        filterRecipes();

        updateUserProfile();
    }

    /**
     * Update user profile
     */
    private void updateUserProfile() {
        // Clearing cancels an earlier save still in flight. Nothing is lost, because each save
        // reads currentUser's favourites when it runs, so the latest save carries every change.
        userUpdateDisposables.clear();
        userUpdateDisposables.add(
                TestProfileRepositoryImpl.INSTANCE.getUser()
                        .flatMapCompletable((userProfile) -> plansService.updateUserFavouriteRecipes(currentUser.getFavouriteRecipes(), userProfile))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                () -> Log.d("Update finished"),
                                throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)
                        )
        );
    }

    @Override
    public void removeRecipeFromFavourites(MealPlanRecipe getRecipe) {
        getRecipe.isFavourite = false;

        // No scheduler is given, so this chain runs synchronously: currentUser's ids are replaced
        // and the save is started before the lines below run. The id comparison ignores case and
        // drops every match, so ["a1","B2"] minus "b2" leaves ["a1"].
        Observable.fromIterable(currentUser.getFavouriteRecipes())
                .filter(id -> !getRecipe.id.equalsIgnoreCase(id))
                .toList()
                .subscribe((newIdsOfFavouriteRecipes) -> {
                            currentUser.setFavouriteRecipes(new ArrayList<>(newIdsOfFavouriteRecipes));
                            updateUserProfile();
                        },
                        throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)
                );


        // Removes the recipe from the FAVOURITES set held in allRecipes, then refilters so the
        // view drops it.
        allRecipes.get(MealType.FAVOURITES).remove(getRecipe);
        filterRecipes();
    }

}
