/*
 * Defines the two sides of the exercise detail screen: a View that the presenter drives, and a
 * Presenter that the view reports user actions to. The View extends CanDisplayFavorite, CanFinish
 * and Loadable, so it also covers showing favorite state, finishing and a loading indicator. Its
 * NULL companion object gives every abstract View member an empty body. This makes a placeholder
 * View that can be called without any effect.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CanDisplayFavorite
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

import java.util.ArrayList

interface ExerciseDetailContract {
    interface View: CanDisplayFavorite, CanFinish, Loadable {

        /**
         * Takes a plain List, while the step, muscle and equipment methods below require
         * ArrayList, so callers holding other List types must convert before calling those.
         */
        fun loadDescriptionAdapter(descArray: List<String>)
        fun hideLogButton()
        fun showStepsDetails(dataExerciseSteps: ArrayList<DataExerciseStep>, isVideo: Boolean)
        fun displayMusclesList(muscleArray: ArrayList<String>)
        fun loadEquipmentArray(equipmentArray: ArrayList<String>)
        fun loadPlanExerciseVideo(videoPath: String)
        fun showExerciseName(exerciseName: String)
        fun makeActionBarTransparent()
        fun showCustomWorkouts()
        /**
         * The handler's parameter is written as android.view.View because a bare View inside this
         * interface resolves to ExerciseDetailContract.View.
         */
        fun setMenuClickListener(click: (android.view.View) -> Unit)
        fun showBottomSheetMenu(menuItems: List<MenuOptionListItem>)
        companion object {
            // A stateless object holding no screen references. displayExerciseHistory,
            // displayFavoriteStatus, finish and setLoadingVisible come from the extended
            // interfaces and are overridden here too, because an object must implement every
            // abstract member.
            val NULL = object : View {
                override fun displayExerciseHistory(exerciseId: Long) {
                }
                override fun displayFavoriteStatus(isFavorite: Boolean) {
                }

                override fun finish() {
                }

                override fun setLoadingVisible(visible: Boolean) {
                }

                override fun loadDescriptionAdapter(descArray: List<String>) {
                }

                override fun hideLogButton() {
                }

                override fun showStepsDetails(dataExerciseSteps: ArrayList<DataExerciseStep>, isVideo: Boolean) {
                }

                override fun displayMusclesList(muscleArray: ArrayList<String>) {
                }

                override fun loadEquipmentArray(equipmentArray: ArrayList<String>) {
                }

                override fun loadPlanExerciseVideo(videoPath: String) {
                }

                override fun showExerciseName(exerciseName: String) {
                }

                override fun makeActionBarTransparent() {
                }

                override fun showCustomWorkouts() {
                }

                override fun setMenuClickListener(click: (android.view.View) -> Unit) {
                }

                override fun showBottomSheetMenu(menuItems: List<MenuOptionListItem>) {
                }

            }
        }
    }

    /**
     * The on… methods react to plain user actions with no arguments. addExerciseToWorkout is the
     * only one that receives data, a WorkoutDetailsDataModel to add the exercise to.
     */
    interface Presenter : BasePresenter {
        fun onExerciseHistoryClick()
        fun onLogExercise()
        fun onAddExercise()
        fun onExerciseGraphClick()
        fun onChangeFavoriteStatus()
        fun onAddToWorkoutClick()
        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel)
    }
}
