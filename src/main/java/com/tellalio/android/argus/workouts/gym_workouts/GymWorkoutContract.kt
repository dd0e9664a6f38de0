/*
 * Defines the view and presenter pair for the gym workout list: a presenter delivers items through
 * loadExercisesAdapter. View.NULL is a view whose only method does nothing.
 */
package com.tellalio.android.argus.workouts.gym_workouts

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.workouts.model.CategoryWorkoutModelItem
import java.util.ArrayList

interface GymWorkoutContract {

    interface View {
        fun loadExercisesAdapter(exercisesArray: ArrayList<CategoryWorkoutModelItem>)

        companion object {
            val NULL: View = object : View {
                override fun loadExercisesAdapter(exercisesArray: ArrayList<CategoryWorkoutModelItem>) {}
            }
        }
    }

    interface Presenter : BasePresenter
}
