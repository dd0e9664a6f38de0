/*
 * Sets the contract between the gym workout screen and its presenter. The view gets the category
 * workout items for its adapter, and the presenter adds nothing to BasePresenter.
 */
package com.tellalio.android.argus.fitnessbuddy.workouts

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.fitnessbuddy.workouts.model.CategoryWorkoutModelItem

interface GymWorkoutContract {

    interface View {
        fun loadExercisesAdapter(categoryWorkoutModelItem: ArrayList<CategoryWorkoutModelItem>)

        companion object {
            // NULL is a View that does nothing with any list it is given.
            val NULL = object : View {
                override fun loadExercisesAdapter(categoryWorkoutModelItem: ArrayList<CategoryWorkoutModelItem>) {
                }
            }
        }
    }

    interface Presenter : BasePresenter
}
