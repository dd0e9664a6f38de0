package com.tellalio.android.argus.mealplans

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe

/** Contract for the recipe part of the meal plan feature  */
interface RecipesContract {

    interface View {
        companion object {

            /**
             * A View whose methods all do nothing. A presenter can hold it in place of a detached
             * view, so its calls need no null check.
             */
            @JvmField
            val NULL: RecipesContract.View = object : RecipesContract.View {
                override fun showTags(tags: List<MealTag>) {

                }

                // Recipes are grouped by meal type. Each group is a set, so equal recipes collapse
                // to one entry per type.
                override fun showRecipes(recipeData: Map<MealType, Set<MealPlanRecipe>>) {

                }

                override fun showProgressVisible(visible: Boolean) {

                }
            }
        }

        /**
         * Shows recipes on the UI
         * @param recipeData clustered map of recipes
         */
        fun showRecipes(recipeData: Map<MealType, Set<MealPlanRecipe>>)

        /**
         * Show or hide progress bar that is shown when loading recipes
         * @param visible true to show progress bar. Otherwise hide it
         */
        fun showProgressVisible(visible: Boolean)

        /**
         * Shows available tags that can be used to filter the recipes
         * @param tags tags that can be used as filters
         */
        fun showTags(tags: List<MealTag>)
    }

    /**
     * Receives the view's user events: created, search text, tag toggles, favourites and destroy.
     */
    interface Presenter {

        fun onCreate()

        /**
         * Called by the view when user enters search query
         * @param query search query
         */
        fun onQueryTextChanged(query: String)

        /**
         * Called by the view when user clicks a tag
         * @param tag tag that was clicked
         * @param isSelected true if tag was selected/ticked (at times when it can be
         * ticked off), false otherwise
         */
        fun onTagToggled(tag: MealTag, isSelected: Boolean)

        /**
         * Destroys the presenter and detaches from the view
         */
        fun onDestroy()

        /** Adds the recipe to user's favourites  */
        fun addRecipeToFavourites(recipe: MealPlanRecipe)

        /** Removes the recipe from user's favourites  */
        fun removeRecipeFromFavourites(recipe: MealPlanRecipe)
    }
}
