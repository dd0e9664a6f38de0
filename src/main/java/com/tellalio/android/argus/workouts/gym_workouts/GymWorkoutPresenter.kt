/*
 * Builds the list of gym workouts that the view shows. onViewReady reads the exercise data,
 * collects its distinct categories, groups the workouts under each category in categoryListing,
 * then flattens them into categoryWorkoutsListing. The steps must run in that order, because
 * grouping reads the loaded data and flattening reads the groups. The list starts with one
 * create-exercise item, followed by each category header and that category's workouts. detachView
 * drops the context and replaces the view with View.NULL.
 */
package com.tellalio.android.argus.workouts.gym_workouts

import android.content.Context

import com.tellalio.android.argus.fitnessbuddy.common.Global
import com.tellalio.android.argus.workouts.model.CategoryWorkoutModelItem
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson

class GymWorkoutPresenter(private var context: Context?, private var view: GymWorkoutContract.View, private val isPremium: Boolean) : GymWorkoutContract.Presenter {

    private var workoutDetailsData: Array<WorkoutDetailsDataModelJson>? = null

    /**
     * mutableMapOf keeps insertion order, so categories appear in the order they first occur in
     * the data.
     */
    private val categoryListing = mutableMapOf<String, ArrayList<WorkoutDetailsDataModelJson>>()

    private val categoryWorkoutsListing: ArrayList<CategoryWorkoutModelItem> = ArrayList()

    override fun detachView() {
        this.context = null
        this.view = GymWorkoutContract.View.NULL
    }

    override fun onViewReady() {

        workoutDetailsData = Global.readExerciseData(context)

        val allCategories = arrayListOf<String>()

        // If no data was read, no categories are collected, and the list holds only the create
        // item.
        workoutDetailsData?.forEach {
            val category = it.workoutCategory
            // Categories are de-duplicated ignoring case here, as grouping below matches
            // them ignoring case.
            if (allCategories.none { added -> added.equals(category, true) }) {
                // For non-premium users, a category is kept once any of its workouts has pro other
                // than "1". Grouping then adds all of that category's workouts, including pro
                // ones.
                if (!isPremium) {
                    if (it.pro != "1") {
                        allCategories.add(category)
                    }
                } else {
                    allCategories.add(category)
                }
            }
        }

        loadCategoryFilterFromJsonData(allCategories)

        loadCategoryWorkoutModel()

        view.loadExercisesAdapter(categoryWorkoutsListing)

    }

    private fun loadCategoryFilterFromJsonData(categories: ArrayList<String>) {
        categories.forEach { category ->
            val workouts: ArrayList<WorkoutDetailsDataModelJson> = arrayListOf()
            workoutDetailsData?.forEach { workoutDetailsDataModel ->
                if (workoutDetailsDataModel.workoutCategory.equals(category, true))
                    workouts.add(workoutDetailsDataModel)
            }
            categoryListing[category] = workouts
        }
    }

    private fun loadCategoryWorkoutModel() {
        // Position 0 makes this the create item, and its category text is the enum name.
        categoryWorkoutsListing.add(CategoryWorkoutModelItem(CategoryWorkoutModelItem.Type.CREATE_EXERCISE_ITEM.toString(), 0))
        categoryListing.forEach { (key, value) ->
            if (value.isNotEmpty()){
                categoryWorkoutsListing.add(CategoryWorkoutModelItem(key, 1))
                value.forEach {
                    categoryWorkoutsListing.add(CategoryWorkoutModelItem(it))
                }
            }

        }
    }

}
