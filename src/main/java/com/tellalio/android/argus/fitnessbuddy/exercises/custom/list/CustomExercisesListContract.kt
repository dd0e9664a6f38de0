/*
 * Defines what the custom exercise list screen and its presenter expect of each other. The view
 * shows the exercises and switches the loading and empty states on and off. The presenter holds
 * the add-to-workout flag, handles the four action clicks and loads the data.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise

interface CustomExercisesListContract {

    interface View : Loadable, CanFinish {
        fun showExercises(exercises: List<CustomExercise>)
        fun setNoExercisesVisible(visible: Boolean)

        companion object {

            // Every method of this view does nothing, so a presenter can hold it in place of a
            // real view without null checks.
            val NULL = object : View {
                override fun setLoadingVisible(visible: Boolean) {
                }

                override fun showExercises(exercises: List<CustomExercise>) {
                }

                override fun setNoExercisesVisible(visible: Boolean) {
                }

                override fun finish() {
                }

            }

        }

    }

    interface Presenter : BasePresenter {
        var addExerciseToWorkout: Boolean
        fun onAddToWorkoutClick()
        fun onAddToFavoriteClick()
        fun onExerciseHistoryClick()
        fun onExerciseGraphClick()
        /**
         * justLocal defaults to false; the list activity passes true from onResume.
         */
        fun requestData(justLocal: Boolean = false)
    }
}
