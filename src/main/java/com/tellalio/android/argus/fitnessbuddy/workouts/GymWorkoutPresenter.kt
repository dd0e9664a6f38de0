/*
 * Builds the flat list the gym workout screen shows from workout data read through
 * Global.readExerciseData. onViewReady collects distinct category names, groups the workouts of
 * each category in first-seen order, then flattens them into a custom-workout entry followed by
 * each category header and its workouts. It passes that list to the view.
 */
package com.tellalio.android.argus.fitnessbuddy.workouts

import android.content.Context

import com.tellalio.android.argus.fitnessbuddy.common.Global
import com.tellalio.android.argus.fitnessbuddy.workouts.model.CategoryWorkoutModelItem
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson

class GymWorkoutPresenter(private var context : Context?,private var view : GymWorkoutContract.View,private var isPremium : Boolean) : GymWorkoutContract.Presenter {

    var workoutDetailsData: Array<WorkoutDetailsDataModelJson>? = null
    /**
     * LinkedHashMap keeps categories in the order they were first met in the data, which is the
     * order the headers appear on screen.
     */
    var categoryListing = LinkedHashMap<String,ArrayList<WorkoutDetailsDataModelJson>>()
    var categoryWorkoutsListing= ArrayList<CategoryWorkoutModelItem>()

    override fun onViewReady() {
        workoutDetailsData = Global.readExerciseData(context)

        var categories = ArrayList<String>()
        if (workoutDetailsData != null) {
            for (workoutdetail in workoutDetailsData!!) {
                val category =workoutdetail.workoutCategory
                if (category != null) {
                    // Names are compared ignoring case, so "Chest" and a later "chest" give one
                    // category, spelled as first seen. For non-premium users only a non-pro
                    // workout can add a category, so a category holding only pro workouts is left
                    // out.
                    if (categories.none { it.equals(category, true) })
                        if (!isPremium) {
                            if (workoutdetail.pro != "1") {
                                categories.add(category)
                            }
                        } else {
                            categories.add(category)
                        }
                }
            }
        }
        loadCategoryFilterFromJsonData(categories)
        loadCategoryWorkoutModel()
        view.loadExercisesAdapter(categoryWorkoutsListing)
    }

    private fun loadCategoryFilterFromJsonData(allCategories: kotlin.collections.ArrayList<String>) {
        for (category in allCategories) {
            val dataList = java.util.ArrayList<WorkoutDetailsDataModelJson>()
            if (workoutDetailsData != null) {
                for (workoutdetail in workoutDetailsData!!) {
                    // Every workout in the category is grouped, pro ones included; the fragment
                    // removes those for non-premium users.
                    if (workoutdetail.workoutCategory.equals(category, ignoreCase = true)) {
                        dataList.add(workoutdetail)
                    }
                }
            }
            categoryListing[category] = dataList

        }
    }

    private fun loadCategoryWorkoutModel() {
        // The custom-workout entry always comes first, even when no data was read.
        categoryWorkoutsListing.add(CategoryWorkoutModelItem(CategoryWorkoutModelItem.Type.CREATE_EXERCISE_ITEM.toString(),0))
        for ((key, value) in categoryListing) {
            if (value.isNotEmpty()) {
                categoryWorkoutsListing.add(CategoryWorkoutModelItem(key,1))
                for (workouts in value) {
                    categoryWorkoutsListing.add(CategoryWorkoutModelItem(workouts))
                }
            }
        }
    }

    override fun detachView() {
        // The context is dropped and the NULL view swapped in, so calls made after this do not
        // reach the fragment.
        context = null
        view = GymWorkoutContract.View.NULL
    }
}
